package com.synorex.midp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont 
{
    private static Image[] images;
    private static byte[][] glyphRects;
    private static String[] glyphChars;
    private static byte[][] glyphWidths;
    private static short[][] glyphOffsets;
    private static byte[] spacing;
    private static byte[] spaceWidth;
    private static byte[] heights;
    private static short[] imageWidths;
    private static byte[] fontTypes;
    private static Image symbolImage;
    private static String[] wrapLines;
    
    public static int style = 0;
    
    private int srcX;
    private int srcY;
    private int srcW;
    private int srcH = 0;


	public BitmapFont( int maxSize )
	{
        try
        {
            images = new Image[2];
            BitmapFont.glyphRects = new byte[2][];
            BitmapFont.glyphChars = new String[2];
            BitmapFont.glyphWidths = new byte[2][];
            BitmapFont.glyphOffsets = new short[2][];
            BitmapFont.spacing = new byte[2];
            BitmapFont.spaceWidth = new byte[2];
            BitmapFont.heights = new byte[2];
            BitmapFont.imageWidths = new short[2];
            BitmapFont.fontTypes = new byte[2];
        }
        catch ( Exception ex )
        {
            
        }
	}
    
    public final void loadFont( int i, String imageName, byte charHeight, byte defaultCharWidth, byte charSpacing, short imageWidth, byte fontType )
    {
        try
        {
            if ( fontType == 0 )
            {
                BitmapFont.images[i] = Image.createImage( new StringBuffer().append( "/" ).append( imageName ).append( ".png" ).toString() );
            }
            else
            if ( fontType == 1 )
            {
                BitmapFont.glyphRects[i] = this.readResource( new StringBuffer().append( "/" ).append( imageName ).append( ".bin" ).toString() );
                BitmapFont.symbolImage = Image.createImage( new StringBuffer().append( "/res/es_font.png" ).toString() );
            }
            BitmapFont.spacing[i] = 1;
            BitmapFont.spaceWidth[i] = defaultCharWidth;
            BitmapFont.heights[i] = 16;
            BitmapFont.imageWidths[i] = imageWidth;
            BitmapFont.fontTypes[i] = fontType;
            this.loadGlyphs( i, imageName );
        }
        catch ( Exception ex )
        {
            
        }
    }
    
    private void loadGlyphs( int i, String imageName )
    {
        try
        {
            final InputStream stream = this.getClass().getResourceAsStream( new StringBuffer().append( "/" ).append( imageName ).append( ".bmf" ).toString() );
            final DataInputStream dataInputStream = new DataInputStream( stream );

            BitmapFont.glyphChars[i] = dataInputStream.readUTF();

            final int glyphCount = BitmapFont.glyphChars[i].length();

            BitmapFont.glyphWidths[i] = new byte[glyphCount];
            BitmapFont.glyphOffsets[i] = new short[glyphCount];
            
            short nextGlyphOffset = 0;
            for ( int j = 0; j < glyphCount; ++j )
            {
                BitmapFont.glyphWidths[i][j] = dataInputStream.readByte();
                BitmapFont.glyphOffsets[i][j] = nextGlyphOffset;
                nextGlyphOffset += BitmapFont.glyphWidths[i][j];
            }
            
            try
            {
                dataInputStream.close();
            }
            catch ( IOException ex )
            {
                
            }
        }
        catch ( Exception ex )
        {
            
        }
    }
    
    public final void drawText( Graphics graphics, String text, int srcX, int srcY, int width, int justify, int i )
    {
        try
        {
            if ( justify == 1 || justify == 8 )
            {
                int textWidth = this.measureWidth( text, i );
                if ( BitmapFont.fontTypes[i] == 1 )
                {
                    final int ampWidth = this.measureWidth( "&", i );
                    for ( int j = 0; j < text.length(); ++j )
                    {
                        char charAt;
                        if ( ( charAt = text.charAt( j ) ) == '&' )
                        {
                            ++j;
                            textWidth -= ampWidth;
                        }
                    }
                }
                if ( justify == 1 )
                {
                    srcX += width / 2 - textWidth / 2;
                }
                else if ( justify == 8 )
                {
                    srcX -= textWidth;
                }
            }
            if ( BitmapFont.fontTypes[i] == 1 )
            {
                for ( int k = 0; k < text.length(); ++k )
                {
                    char ch;
                    if ( ( ch = text.charAt( k ) ) == '&' )
                    {
                        switch ( text.charAt( k + 1 ) )
                        {
                            case 'C':
                            {
                                ch = 'C';
                                graphics.drawLine( srcX + 4, srcY + 9, srcX + 1, srcY + 12 );
                                break;
                            }
                            case 'E':
                            {
                                ch = 'E';
                                graphics.drawLine( srcX + 2, srcY + 1, srcX + 5, srcY );
                                break;
                            }
                            case 'O':
                            case 'o':
                            {
                                ch = 'o';
                                graphics.drawLine( srcX + 2, srcY + 1, srcX + 3, srcY + 1 );
                                graphics.drawLine( srcX + 4, srcY, srcX + 5, srcY );
                                break;
                            }
                            case 'c':
                            {
                                ch = 'c';
                                graphics.drawLine( srcX + 4, srcY + 9, srcX + 1, srcY + 12 );
                                break;
                            }
                            case 'e':
                            {
                                ch = 'e';
                                graphics.drawLine( srcX + 2, srcY + 1, srcX + 3, srcY + 1 );
                                graphics.drawLine( srcX + 4, srcY, srcX + 5, srcY );
                                break;
                            }
                            case 'h':
                            {
                                ch = 'o';
                                graphics.drawLine( srcX + 1, srcY + 1, srcX + 1, srcY + 1 );
                                graphics.drawLine( srcX + 2, srcY + 2, srcX + 3, srcY + 2 );
                                graphics.drawLine( srcX + 4, srcY + 1, srcX + 4, srcY + 1 );
                                graphics.drawLine( srcX, srcY + 2, srcX, srcY + 2 );
                                break;
                            }
                            case 'i':
                            {
                                ch = 'i';
                                graphics.drawLine( srcX, srcY + 1, srcX + 1, srcY + 1 );
                                graphics.drawLine( srcX + 2, srcY, srcX + 3, srcY );
                                break;
                            }
                            case 'j':
                            {
                                ch = 'e';
                                graphics.drawLine( srcX, srcY + 1, srcX + 1, srcY + 1 );
                                graphics.drawLine( srcX + 2, srcY, srcX + 3, srcY );
                                graphics.drawLine( srcX + 4, srcY + 1, srcX + 5, srcY + 1 );
                                break;
                            }
                            case 'r':
                            {
                                ch = 'o';
                                graphics.drawLine( srcX, srcY + 1, srcX + 1, srcY + 1 );
                                graphics.drawLine( srcX + 2, srcY, srcX + 3, srcY );
                                graphics.drawLine( srcX + 4, srcY + 1, srcX + 5, srcY + 1 );
                                break;
                            }
                            case 'u':
                            {
                                ch = 'u';
                                graphics.drawLine( srcX + 2, srcY + 1, srcX + 5, srcY );
                                break;
                            }
                            case 'a':
                            {
                                ch = 'a';
                                graphics.drawLine( srcX + 2, srcY + 1, srcX + 3, srcY + 1 );
                                graphics.drawLine( srcX + 4, srcY, srcX + 5, srcY );
                                break;
                            }
                            case 'q':
                            {
                                ch = 'a';
                                graphics.drawLine( srcX, srcY, srcX + 1, srcY );
                                graphics.drawLine( srcX + 2, srcY + 1, srcX + 3, srcY + 1 );
                                break;
                            }
                            case 'w':
                            {
                                ch = 'a';
                                graphics.drawLine( srcX, srcY + 1, srcX + 1, srcY + 1 );
                                graphics.drawLine( srcX + 2, srcY, srcX + 3, srcY );
                                graphics.drawLine( srcX + 4, srcY + 1, srcX + 5, srcY + 1 );
                                break;
                            }
                            case 'n':
                            {
                                ch = 'n';
                                graphics.drawLine( srcX + 1, srcY + 1, srcX + 1, srcY + 1 );
                                graphics.drawLine( srcX + 2, srcY + 2, srcX + 3, srcY + 2 );
                                graphics.drawLine( srcX + 4, srcY + 1, srcX + 4, srcY + 1 );
                                graphics.drawLine( srcX, srcY + 2, srcX, srcY + 2 );
                                break;
                            }
                            case 'g':
                            {
                                ch = 'a';
                                graphics.drawLine( srcX + 1, srcY + 1, srcX + 1, srcY + 1 );
                                graphics.drawLine( srcX + 2, srcY + 2, srcX + 3, srcY + 2 );
                                graphics.drawLine( srcX + 4, srcY + 1, srcX + 4, srcY + 1 );
                                graphics.drawLine( srcX, srcY + 2, srcX, srcY + 2 );
                                break;
                            }
                            case 'G':
                            {
                                ch = ' ';
                                this.srcX = 25;
                                this.srcY = 0;
                                this.srcW = 5;
                                this.srcH = 9;
                                if ( BitmapFont.style == 3 )
                                {
                                    this.srcY += 11;
                                }
                                else
                                {
                                    this.srcY = 0;
                                }
                                graphics.drawRegion( BitmapFont.symbolImage, this.srcX, this.srcY, this.srcW, this.srcH, 0, srcX, srcY + 2, 20 );
                                srcX += this.srcW / 2;
                                break;
                            }
                            case '?':
                            {
                                ch = ' ';
                                this.srcX = 6;
                                this.srcY = 0;
                                this.srcW = 5;
                                this.srcH = 9;
                                if ( BitmapFont.style == 3 )
                                {
                                    this.srcY += 11;
                                }
                                else
                                {
                                    this.srcY = 0;
                                }
                                graphics.drawRegion( BitmapFont.symbolImage, this.srcX, this.srcY, this.srcW, this.srcH, 0, srcX - 3, srcY + 2, 20 );
                                break;
                            }
                            case '!':
                            {
                                ch = 'i';
                                graphics.drawLine( srcX, srcY + 8, srcX, srcY + 12 );
                                break;
                            }
                        }
                        ++k;
                    }
                    srcX += this.drawCharacter( graphics, ch, srcX, srcY, i );
                }
                return;
            }
            if ( BitmapFont.fontTypes[i] != 0 )
            {
                return;
            }
            for ( int l = 0; l < text.length(); ++l )
            {
                char ch;
                if ( ( ch = text.charAt( l ) ) == '&' )
                {
                    switch ( text.charAt( l + 1 ) )
                    {
                        case 'O':
                        case 'o':
                        {
                            this.srcX = 104;
                            this.srcY = 48;
                            this.srcW = 12;
                            graphics.drawRegion( BitmapFont.images[i], this.srcX, this.srcY, this.srcW, BitmapFont.heights[i], 0, srcX, srcY, 20 );
                            break;
                        }
                        case 'C':
                        {
                            this.srcX = 4;
                            this.srcY = 80;
                            this.srcW = 11;
                            graphics.drawRegion( BitmapFont.images[i], this.srcX, this.srcY, this.srcW, BitmapFont.heights[i], 0, srcX, srcY, 20 );
                            break;
                        }
                        case 'e':
                        {
                            this.srcX = 6;
                            this.srcY = 64;
                            this.srcW = 11;
                            graphics.drawRegion( BitmapFont.images[i], this.srcX, this.srcY, this.srcW, BitmapFont.heights[i], 0, srcX, srcY, 20 );
                            break;
                        }
                        case 'h':
                        {
                            this.srcX = 41;
                            this.srcY = 80;
                            this.srcW = 11;
                            graphics.drawRegion( BitmapFont.images[i], this.srcX, this.srcY, this.srcW, BitmapFont.heights[i], 0, srcX, srcY, 20 );
                            break;
                        }
                        case 'n':
                        {
                            this.srcX = 48;
                            this.srcY = 64;
                            this.srcW = 12;
                            graphics.drawRegion( BitmapFont.images[i], this.srcX, this.srcY, this.srcW, BitmapFont.heights[i], 0, srcX, srcY, 20 );
                            break;
                        }
                        case 'g':
                        {
                            this.srcX = 28;
                            this.srcY = 80;
                            this.srcW = 12;
                            graphics.drawRegion( BitmapFont.images[i], this.srcX, this.srcY, this.srcW, BitmapFont.heights[i], 0, srcX, srcY, 20 );
                            break;
                        }
                        case '!':
                        {
                            this.srcX = 87;
                            this.srcY = 48;
                            this.srcW = 3;
                            graphics.drawRegion( BitmapFont.images[i], this.srcX, this.srcY, this.srcW, BitmapFont.heights[i], 0, srcX, srcY, 20 );
                            break;
                        }
                    }
                    srcX += this.srcW;
                    ++l;
                }
                this.srcW = 0;
                this.srcY = 0;
                this.srcX = 0;
                srcX += this.drawCharacter( graphics, ch, srcX, srcY, i );
            }
        }
        catch ( Exception ex )
        {
            
        }
    }
    
    public final void drawScrollingText( Graphics graphics, String text, int x, int y, int width, int justify, int i, int scrollOffset, int gap, int xOffset )
    {
        final int textWidth = this.measureWidth( text, i );
        if ( textWidth >= width )
        {
            graphics.setClip( x, y, width, BitmapFont.heights[i] );
            if ( scrollOffset > 0 )
            {
                // text is drawn twice, one period apart, so the scroll wraps around
                final int period;
                period = textWidth + gap;
                for ( int j = 0; j < 2; ++j )
                {
                    this.drawText( graphics, text, x + xOffset - scrollOffset % period + j * period, y, width, 4, i );
                }
                return;
            }
            this.drawText( graphics, text, x + xOffset, y, width, 4, i );
            return;
        }
        graphics.setClip( x, y, width, BitmapFont.heights[i] );
        this.drawText( graphics, text, x, y, width, justify, i );
    }
    
    public final int measureWidth( String text, int i )
    {
        int width;
        int j = width = 0;
        try
        {
            while ( j < text.length() )
            {
                char charAt;
                int glyphIndex;
                if ( ( charAt = text.charAt( j ) ) == '&' && i == 0 )
                {
                    width += 13;
                    ++j;
                }
                else if ( isSpace( charAt ) )
                {
                    width += BitmapFont.spaceWidth[i];
                }
                else if ( ( glyphIndex = BitmapFont.glyphChars[i].indexOf( charAt ) ) >= 0 )
                {
                    width += BitmapFont.glyphWidths[i][glyphIndex] + BitmapFont.spacing[i];
                }
                ++j;
            }
            width -= BitmapFont.spacing[i];
        }
        catch ( Exception ex )
        {
            
        }
        return width;
    }
    
    public final String[] wrapText( String text, int width, int i, int maxLines )
    {
        String[] lines = null;
        try
        {
            if ( text == null || text.equals( "" ) )
            {
                return null;
            }
            int lastBreak = 0;
            int lineCount = lastBreak;
            int lineStart;
            lineStart = ( lineStart = lastBreak );
             
            BitmapFont.wrapLines = new String[maxLines];
            for ( int j = 0; j < text.length(); ++j )
            {
                if ( text.charAt( j ) == ' ' || text.charAt( j ) == '\n' || text.charAt( j ) == '$' )
                {
                    if ( text.charAt( j ) != '\n' && text.charAt( j ) != '$' )
                    {
                        if ( this.measureWidth( text.substring( lineStart, j ), i ) >= width )
                        {
                            BitmapFont.wrapLines[lineCount++] = text.substring( lineStart, lastBreak );
                            lineStart = lastBreak + 1;
                        }
                    }
                    else
                    {
                        if ( this.measureWidth( text.substring( lineStart, j ), i ) >= width )
                        {
                            BitmapFont.wrapLines[lineCount++] = text.substring( lineStart, lastBreak );
                            lineStart = lastBreak + 1;
                        }
                        BitmapFont.wrapLines[lineCount++] = text.substring( lineStart, j );
                        lineStart = j + 1;
                    }
                    lastBreak = j;
                }
            }
            if ( this.measureWidth( text.substring( lineStart ), i ) >= width )
            {
                BitmapFont.wrapLines[lineCount++] = text.substring( lineStart, lastBreak );
                lineStart = lastBreak + 1;
            }
            BitmapFont.wrapLines[lineCount++] = text.substring( lineStart );
            System.arraycopy( BitmapFont.wrapLines, 0, lines = new String[lineCount], 0, lines.length );
        }
        catch ( ArrayIndexOutOfBoundsException ex )
        {
            // more lines than maxLines: keep the first maxLines
            lines = BitmapFont.wrapLines;
        }
        catch ( Exception ex )
        {
            
        }
        return lines;  
    }
    
    private int drawCharacter( Graphics graphics, char c, int x, int y, int i )
    {
        int advance = 0;
        try
        {
            if ( isSpace( c ) )
            {
                advance = BitmapFont.spaceWidth[i];
            }
            else
            {
                final int glyphIndex;
                if ( ( glyphIndex = BitmapFont.glyphChars[i].indexOf( c ) ) >= 0 )
                {
                    if ( BitmapFont.fontTypes[i] == 1 )
                    {
                        final int rectsStart;
                        final int rectsCount = BitmapFont.glyphRects[i][rectsStart = ( BitmapFont.glyphRects[i][2 * glyphIndex] << 7 ) + BitmapFont.glyphRects[i][2 * glyphIndex + 1]];
                        for ( int rectIndex = 0; rectIndex < rectsCount; ++rectIndex )
                        {
                            final int rectX = rectsStart + 2 + 2 * rectIndex;
                            final int rectW = BitmapFont.glyphRects[i][rectX] & 0xF;
                            final int rectH = BitmapFont.glyphRects[i][rectX + 1] & 0xF;
                            graphics.fillRect( ( BitmapFont.glyphRects[i][rectX] >> 4 & 0xF ) + x, ( BitmapFont.glyphRects[i][rectX + 1] >> 4 & 0xF ) + y, rectW, rectH );
                        }
                        advance = BitmapFont.glyphWidths[i][glyphIndex] + BitmapFont.spacing[i];
                    }
                    else if ( BitmapFont.fontTypes[i] == 0 )
                    {
                        graphics.drawRegion( BitmapFont.images[i], BitmapFont.glyphOffsets[i][glyphIndex] % BitmapFont.imageWidths[i], 0 + BitmapFont.glyphOffsets[i][glyphIndex] / BitmapFont.imageWidths[i] * BitmapFont.heights[i], BitmapFont.glyphWidths[i][glyphIndex], BitmapFont.heights[i], 0, x, y, 20 );
                        advance = BitmapFont.glyphWidths[i][glyphIndex] + BitmapFont.spacing[i];
                    }
                }
            }
        }
        catch ( Exception ex )
        {
           
        }
        return advance;
    }
    
    private static boolean isSpace( char c )
    {
        return c == ' ' || c == '\u00a0';
    }
    
    private byte[] readResource( String name )
    {
        byte[] byteArray = null;
        final byte[] buffer = new byte[256];
        try
        {
            final InputStream stream = this.getClass().getResourceAsStream( name );
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            while ( ( read = stream.read( buffer ) ) > 0 )
            {
                byteArrayOutputStream.write( buffer, 0, read );
            }
            stream.close();
            byteArray = byteArrayOutputStream.toByteArray();
        }
        catch ( Exception ex )
        {
            
        }
        return byteArray;
    }
}
