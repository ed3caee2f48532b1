/*
 * Full-screen canvas that runs a fixed-rate loop on its own thread until running is cleared,
 * sleeping frameDelay milliseconds per pass and never less than 3. The scene sits in a static
 * field shared by all instances; painting and key handlers do nothing.
 */
package com.synorex.midp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
    /** The target duration of one frame, in milliseconds. */
    private int frameDelay;
    
    private static Scene scene;

    /** Cleared at destroy to end the game thread. */
    volatile boolean running = true;
    
    GameCanvas( CapcomMIDlet midlet )
    {
        this.setFullScreenMode( true );
    }
    
    public final void setScene( Scene scene, int frameRate )
    {
        this.scene = scene;
        // Integer division: 12 fps gives 83 ms, a rate above 1000 gives 0, and a rate of 0 throws
        // ArithmeticException.
        this.frameDelay = 1000 / frameRate;
    }

    public final void run() 
    {
        try 
        {
            // running is volatile, so a clear made by destroyApp on another thread is seen here.
            while  ( running ) 
            {
                final long frameStartTimeMillis = System.currentTimeMillis();
                final long frameEndTimeMillis = System.currentTimeMillis();

                final long msToSleep = frameDelay - ( frameEndTimeMillis - frameStartTimeMillis  );
                try 
                {
                    // The 3 ms floor keeps the loop sleeping even when the frame budget is used
                    // up.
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
