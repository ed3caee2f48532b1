package com.synorex.midp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
    /** The target duration of one frame, in milliseconds. */
    private int frameDelay;
    
    private static Scene scene;
    
    GameCanvas( CapcomMIDlet midlet )
    {
        this.setFullScreenMode( true );
    }
    
    public final void setScene( Scene scene, int frameRate )
    {
        this.scene = scene;
        this.frameDelay = 83;
    }

    public final void run() 
    {
        try 
        {
            while  ( true ) 
            {
                final long frameStartTimeMillis = System.currentTimeMillis();
                final long frameEndTimeMillis = System.currentTimeMillis();

                final long msToSleep = frameDelay - ( frameEndTimeMillis - frameStartTimeMillis  );
                try 
                {
                    if ( msToSleep > 3 ) 
                    {
                        Thread.sleep( msToSleep );
                    }
                    else 
                    {
                        Thread.sleep( 3 );
                    }
                } 
                catch ( InterruptedException e ) 
                {
                }
                
            }
        }
        catch ( Exception ex )
        {
            
        }
    }

    protected final void paint( Graphics graphics ) 
    {
    }

    protected final void keyPressed( int keyCode ) 
    {
    }

    protected final void keyReleased( int keyCode )
    {
    }

    protected final void hideNotify() 
    {
       
    }

    protected final void showNotify() 
    {
        
    }
}
