/*
 * Abstract MIDlet that gets its scene from a subclass and hands it to a full-screen GameCanvas at
 * 12 frames per second. It shows the canvas and starts its thread once, and ends the thread on
 * destroy.
 */
package com.synorex.midp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class CapcomMIDlet extends MIDlet 
{

    private boolean started;

    protected abstract Scene createScene();
    
    private GameCanvas canvas = new GameCanvas( this );

    public CapcomMIDlet() 
    {
        Scene scene = createScene();
        canvas.setScene( scene, 12 );
    }

    protected void startApp() 
    {
        // startApp runs again after every resume, so the flag stops a second thread from starting.
        if ( !started ) 
        {
            started = true;
            
            Display.getDisplay( this ).setCurrent( canvas );
            
            Thread gameThread = new Thread( canvas );
            gameThread.start();
        }
    }

    protected void pauseApp() 
    {
    }

    protected void destroyApp( boolean unconditional ) 
    {   
        canvas.running = false;
    }
}
