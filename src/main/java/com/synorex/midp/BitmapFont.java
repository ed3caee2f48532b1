/*
 * Renders text with up to two bitmap fonts kept in static per-slot tables, slots 0 and 1, which
 * every instance shares. loadFont fills a slot in one of two ways: from a strip image (type 0), or
 * from packed rectangle data drawn with fillRect (type 1). It then reads the glyph characters and
 * widths that drawing and measuring look up. drawText walks the string, handles '&' escapes and
 * calls drawCharacter for each glyph, advancing x by the width it returns. measureWidth sums the
 * same advances for justification, for scrolling and for wrapText's line breaking. A slot must be
 * loaded before any of these calls use it.
 */
package com.synorex.midp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All font data is static, so the slot index passed to each method picks the font, not the
 * instance; instance fields only hold scratch source coordinates for escape drawing.
 */
public final class BitmapFont 
{
    /**
     * Per-slot strip image for type 0 fonts; glyphs lie left to right and wrap into rows of
     * heights[font] pixels.
     */
    private static Image[] images;
    /**
     * Per-slot raw bytes of a type 1 .bin file: two index bytes per glyph, then each glyph's
     * rectangle record, decoded in drawCharacter.
     */
    private static byte[][] glyphRects;
    /**
     * Characters of a slot in glyph order; a character's position here is its index into
     * glyphWidths, glyphOffsets and the glyphRects index.
     */
    private static String[] glyphChars;
    /**
     * Pixel width of each glyph, not counting the spacing that follows it.
     */
    private static byte[][] glyphWidths;
    /**
     * Sum of the widths before each glyph, its position along the image strip before wrapping by
     * imageWidths.
     */
    private static short[][] glyphOffsets;
    /**
     * Gap added after every glyph; measureWidth removes one at the end.
     */
    private static byte[] spacing;
    /**
     * Advance for ' ' and the non-breaking space, which get no spacing added.
     */
    private static byte[] spaceWidth;
    /**
     * Row height of a slot, also the clip height used for scrolling text.
     */
    private static byte[] heights;
    /**
     * Width of one row of a type 0 strip image, used to turn a glyph offset into a source x and
     * row.
     */
    private static short[] imageWidths;
    /**
     * 0 draws from images and 1 from glyphRects; drawText draws nothing for any other value.
     */
    private static byte[] fontTypes;
    /**
     * One image for both slots, holding the symbols for the type 1 '&G' and '&?' escapes.
     */
    private static Image symbolImage;
    /**
     * Scratch buffer for wrapText, allocated with maxLines entries on each call.
     */
    private static String[] wrapLines;
    
    /**
     * When 3, symbol escapes read from the row 11 pixels lower in symbolImage.
     */
    public static int style = 0;
    
    /**
     * Source rectangle of the current escape drawing; drawText zeroes srcX, srcY and srcW after
     * each type 0 character.
     */
    private int srcX;
    private int srcY;
    private int srcW;
    private int srcH = 0;


	/**
	 * Allocates both slots anew, so fonts loaded before a later construction are lost; load fonts
	 * after the last instance is created.
	 */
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
    
    /**
     * Type 0 loads '/<name>.png' and type 1 loads '/<name>.bin' plus the shared symbol image; both
     * then read '/<name>.bmf'. Spacing is always set to 1 and height to 16 here, and
     * defaultCharWidth becomes the space width. Exceptions are swallowed, so a missing resource
     * leaves the slot partly filled.
     */
    public final void loadFont( int font, String resourceName, byte charHeight, byte defaultCharWidth, byte charSpacing, short imageWidth, byte fontType )
    {
        try
        {
            if ( fontType == 0 )
            {
                BitmapFont.images[font] = Image.createImage( new StringBuffer().append( "/" ).append( resourceName ).append( ".png" ).toString() );
            }
            else
            if ( fontType == 1 )
            {
                BitmapFont.glyphRects[font] = this.readResource( new StringBuffer().append( "/" ).append( resourceName ).append( ".bin" ).toString() );
                // Reloaded on every type 1 load, since it is one image shared by both slots.
                BitmapFont.symbolImage = Image.createImage( new StringBuffer().append( "/res/es_font.png" ).toString() );
            }
            BitmapFont.spacing[font] = 1;
            BitmapFont.spaceWidth[font] = defaultCharWidth;
            BitmapFont.heights[font] = 16;
            BitmapFont.imageWidths[font] = imageWidth;
            BitmapFont.fontTypes[font] = fontType;
            // Glyphs are read last; until then the slot has no character list, and measuring or
            // drawing with it ends inside the caught exceptions.
            this.loadGlyphs( font, resourceName );
        }
        catch ( Exception ex )
        {
            
        }
    }
    
    /**
     * The .bmf stream holds a UTF string of the font's characters, then one width byte per
     * character in the same order.
     */
    private void loadGlyphs( int font, String resourceName )
    {
        try
        {
            final InputStream stream = this.getClass().getResourceAsStream( new StringBuffer().append( "/" ).append( resourceName ).append( ".bmf" ).toString() );
            final DataInputStream dataInputStream = new DataInputStream( stream );

            // readUTF reads a two-byte length followed by modified UTF-8 data, so the glyph count
            // is the decoded string's length.
            BitmapFont.glyphChars[font] = dataInputStream.readUTF();

            final int glyphCount = BitmapFont.glyphChars[font].length();

            BitmapFont.glyphWidths[font] = new byte[glyphCount];
            BitmapFont.glyphOffsets[font] = new short[glyphCount];
            
            // Offsets accumulate the widths; for example, widths 5, 3, 6 give offsets 0, 5, 8.
            short nextGlyphOffset = 0;
            for ( int j = 0; j < glyphCount; ++j )
            {
                BitmapFont.glyphWidths[font][j] = dataInputStream.readByte();
                BitmapFont.glyphOffsets[font][j] = nextGlyphOffset;
                nextGlyphOffset += BitmapFont.glyphWidths[font][j];
            }
            
            // A failing close is ignored because all data has already been read.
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
    
    /**
     * Justify 1 centres the text in width starting at x, and 8 ends it at x, matching
     * Graphics.HCENTER and Graphics.RIGHT; other values such as 4 (LEFT) leave x as given. '&'
     * plus the next character is an escape drawn as one composed glyph. That next character must
     * exist; otherwise charAt throws and the rest of the text is not drawn.
     */
    public final void drawText( Graphics graphics, String text, int x, int y, int width, int justify, int font )
    {
        try
        {
            if ( justify == 1 || justify == 8 )
            {
                int textWidth = this.measureWidth( text, font );
                // A type 1 escape draws only its base letter, so the '&' glyph width counted into
                // textWidth is removed per escape; the skipped letter's width stays in and stands
                // in for the base letter.
                if ( BitmapFont.fontTypes[font] == 1 )
                {
                    final int ampWidth = this.measureWidth( "&", font );
                    for ( int j = 0; j < text.length(); ++j )
                    {
                        if ( text.charAt( j ) == '&' )
                        {
                            ++j;
                            textWidth -= ampWidth;
                        }
                    }
                }
                if ( justify == 1 )
                {
                    // Example: width 100 and textWidth 40 move x right by 50 - 20 = 30.
                    x += width / 2 - textWidth / 2;
                }
                else if ( justify == 8 )
                {
                    x -= textWidth;
                }
            }
            if ( BitmapFont.fontTypes[font] == 1 )
            {
                for ( int k = 0; k < text.length(); ++k )
                {
                    char ch;
                    // In a type 1 escape, accent strokes are drawn with drawLine relative to x and
                    // y, then ch becomes the base letter that drawCharacter draws under them; a
                    // letter with no case leaves ch as '&'.
                    if ( ( ch = text.charAt( k ) ) == '&' )
                    {
                        switch ( text.charAt( k + 1 ) )
                        {
                            case 'C':
                            {
                                ch = 'C';
                                graphics.drawLine( x + 4, y + 9, x + 1, y + 12 );
                                break;
                            }
                            case 'E':
                            {
                                ch = 'E';
                                graphics.drawLine( x + 2, y + 1, x + 5, y );
                                break;
                            }
                            case 'O':
                            case 'o':
                            {
                                ch = 'o';
                                graphics.drawLine( x + 2, y + 1, x + 3, y + 1 );
                                graphics.drawLine( x + 4, y, x + 5, y );
                                break;
                            }
                            case 'c':
                            {
                                ch = 'c';
                                graphics.drawLine( x + 4, y + 9, x + 1, y + 12 );
                                break;
                            }
                            case 'e':
                            {
                                ch = 'e';
                                graphics.drawLine( x + 2, y + 1, x + 3, y + 1 );
                                graphics.drawLine( x + 4, y, x + 5, y );
                                break;
                            }
                            case 'h':
                            {
                                ch = 'o';
                                graphics.drawLine( x + 1, y + 1, x + 1, y + 1 );
                                graphics.drawLine( x + 2, y + 2, x + 3, y + 2 );
                                graphics.drawLine( x + 4, y + 1, x + 4, y + 1 );
                                graphics.drawLine( x, y + 2, x, y + 2 );
                                break;
                            }
                            case 'i':
                            {
                                ch = 'i';
                                graphics.drawLine( x, y + 1, x + 1, y + 1 );
                                graphics.drawLine( x + 2, y, x + 3, y );
                                break;
                            }
                            case 'j':
                            {
                                ch = 'e';
                                graphics.drawLine( x, y + 1, x + 1, y + 1 );
                                graphics.drawLine( x + 2, y, x + 3, y );
                                graphics.drawLine( x + 4, y + 1, x + 5, y + 1 );
                                break;
                            }
                            case 'r':
                            {
                                ch = 'o';
                                graphics.drawLine( x, y + 1, x + 1, y + 1 );
                                graphics.drawLine( x + 2, y, x + 3, y );
                                graphics.drawLine( x + 4, y + 1, x + 5, y + 1 );
                                break;
                            }
                            case 'u':
                            {
                                ch = 'u';
                                graphics.drawLine( x + 2, y + 1, x + 5, y );
                                break;
                            }
                            case 'a':
                            {
                                ch = 'a';
                                graphics.drawLine( x + 2, y + 1, x + 3, y + 1 );
                                graphics.drawLine( x + 4, y, x + 5, y );
                                break;
                            }
                            case 'q':
                            {
                                ch = 'a';
                                graphics.drawLine( x, y, x + 1, y );
                                graphics.drawLine( x + 2, y + 1, x + 3, y + 1 );
                                break;
                            }
                            case 'w':
                            {
                                ch = 'a';
                                graphics.drawLine( x, y + 1, x + 1, y + 1 );
                                graphics.drawLine( x + 2, y, x + 3, y );
                                graphics.drawLine( x + 4, y + 1, x + 5, y + 1 );
                                break;
                            }
                            case 'n':
                            {
                                ch = 'n';
                                graphics.drawLine( x + 1, y + 1, x + 1, y + 1 );
                                graphics.drawLine( x + 2, y + 2, x + 3, y + 2 );
                                graphics.drawLine( x + 4, y + 1, x + 4, y + 1 );
                                graphics.drawLine( x, y + 2, x, y + 2 );
                                break;
                            }
                            case 'g':
                            {
                                ch = 'a';
                                graphics.drawLine( x + 1, y + 1, x + 1, y + 1 );
                                graphics.drawLine( x + 2, y + 2, x + 3, y + 2 );
                                graphics.drawLine( x + 4, y + 1, x + 4, y + 1 );
                                graphics.drawLine( x, y + 2, x, y + 2 );
                                break;
                            }
                            case 'G':
                            {
                                // Symbol escapes copy a 5x9 region of symbolImage at y + 2 with a
                                // TOP | LEFT anchor, then draw a space, so they advance by the
                                // space width; '&G' also adds srcW / 2 = 2 to x.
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
                                graphics.drawRegion( BitmapFont.symbolImage, this.srcX, this.srcY, this.srcW, this.srcH, 0, x, y + 2, 20 );
                                x += this.srcW / 2;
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
                                // Drawn 3 pixels left of x, adding nothing beyond the space
                                // advance.
                                graphics.drawRegion( BitmapFont.symbolImage, this.srcX, this.srcY, this.srcW, this.srcH, 0, x - 3, y + 2, 20 );
                                break;
                            }
                            case '!':
                            {
                                ch = 'i';
                                graphics.drawLine( x, y + 8, x, y + 12 );
                                break;
                            }
                        }
                        // Skips the escape letter so it is not drawn again as a glyph.
                        ++k;
                    }
                    x += this.drawCharacter( graphics, ch, x, y, font );
                }
                // Type 1 text is finished here; the loop below handles only type 0.
                return;
            }
            if ( BitmapFont.fontTypes[font] != 0 )
            {
                return;
            }
            for ( int l = 0; l < text.length(); ++l )
            {
                char ch;
                if ( ( ch = text.charAt( l ) ) == '&' )
                {
                    // Type 0 escapes copy a precomposed glyph, srcW pixels wide and a full row
                    // high, from fixed coordinates in the font's own image.
                    switch ( text.charAt( l + 1 ) )
                    {
                        case 'O':
                        case 'o':
                        {
                            this.srcX = 104;
                            this.srcY = 48;
                            this.srcW = 12;
                            graphics.drawRegion( BitmapFont.images[font], this.srcX, this.srcY, this.srcW, BitmapFont.heights[font], 0, x, y, 20 );
                            break;
                        }
                        case 'C':
                        {
                            this.srcX = 4;
                            this.srcY = 80;
                            this.srcW = 11;
                            graphics.drawRegion( BitmapFont.images[font], this.srcX, this.srcY, this.srcW, BitmapFont.heights[font], 0, x, y, 20 );
                            break;
                        }
                        case 'e':
                        {
                            this.srcX = 6;
                            this.srcY = 64;
                            this.srcW = 11;
                            graphics.drawRegion( BitmapFont.images[font], this.srcX, this.srcY, this.srcW, BitmapFont.heights[font], 0, x, y, 20 );
                            break;
                        }
                        case 'h':
                        {
                            this.srcX = 41;
                            this.srcY = 80;
                            this.srcW = 11;
                            graphics.drawRegion( BitmapFont.images[font], this.srcX, this.srcY, this.srcW, BitmapFont.heights[font], 0, x, y, 20 );
                            break;
                        }
                        case 'n':
                        {
                            this.srcX = 48;
                            this.srcY = 64;
                            this.srcW = 12;
                            graphics.drawRegion( BitmapFont.images[font], this.srcX, this.srcY, this.srcW, BitmapFont.heights[font], 0, x, y, 20 );
                            break;
                        }
                        case 'g':
                        {
                            this.srcX = 28;
                            this.srcY = 80;
                            this.srcW = 12;
                            graphics.drawRegion( BitmapFont.images[font], this.srcX, this.srcY, this.srcW, BitmapFont.heights[font], 0, x, y, 20 );
                            break;
                        }
                        case '!':
                        {
                            this.srcX = 87;
                            this.srcY = 48;
                            this.srcW = 3;
                            graphics.drawRegion( BitmapFont.images[font], this.srcX, this.srcY, this.srcW, BitmapFont.heights[font], 0, x, y, 20 );
                            break;
                        }
                    }
                    // Moves past the copied glyph; ch is still '&', so drawCharacter then adds
                    // only what the font's '&' glyph is worth, or 0 if there is none.
                    x += this.srcW;
                    ++l;
                }
                // Zeroed after every character so an escape letter with no case adds no stale
                // width to x.
                this.srcW = 0;
                this.srcY = 0;
                this.srcX = 0;
                x += this.drawCharacter( graphics, ch, x, y, font );
            }
        }
        catch ( Exception ex )
        {
            
        }
    }
    
    /**
     * Text narrower than width is drawn with the requested justification. Wider text is
     * left-aligned from x + xOffset and, once scrollOffset is positive, shifted left by
     * scrollOffset modulo textWidth + gap. Both paths set the clip to the box and leave it set for
     * the caller.
     */
    public final void drawScrollingText( Graphics graphics, String text, int x, int y, int width, int justify, int font, int scrollOffset, int gap, int xOffset )
    {
        final int textWidth = this.measureWidth( text, font );
        if ( textWidth >= width )
        {
            graphics.setClip( x, y, width, BitmapFont.heights[font] );
            if ( scrollOffset > 0 )
            {
                // text is drawn twice, one period apart, so the scroll wraps around
                final int period;
                // Example: textWidth 100, gap 20 and scrollOffset 130 give 130 % 120 = 10, so the
                // copies start at x + xOffset - 10 and x + xOffset + 110.
                period = textWidth + gap;
                for ( int j = 0; j < 2; ++j )
                {
                    // Justify 4 keeps drawText from moving the copies.
                    this.drawText( graphics, text, x + xOffset - scrollOffset % period + j * period, y, width, 4, font );
                }
                return;
            }
            this.drawText( graphics, text, x + xOffset, y, width, 4, font );
            return;
        }
        graphics.setClip( x, y, width, BitmapFont.heights[font] );
        this.drawText( graphics, text, x, y, width, justify, font );
    }
    
    /**
     * Sums each glyph's width plus spacing, adds spaceWidth for spaces and nothing for characters
     * the font lacks, then removes the last spacing. Example with spacing 1 and widths 5 and 6:
     * 'ab' gives 6 + 7 - 1 = 12. Empty text gives -1, and null text gives 0 through the caught
     * exception.
     */
    public final int measureWidth( String text, int font )
    {
        int width;
        int j = width = 0;
        try
        {
            while ( j < text.length() )
            {
                char nextChar;
                int glyphIndex;
                // The 13-pixel escape rule is tied to slot 0, not to a font type, and also skips
                // the character after '&'.
                if ( ( nextChar = text.charAt( j ) ) == '&' && font == 0 )
                {
                    width += 13;
                    ++j;
                }
                else if ( isSpace( nextChar ) )
                {
                    // Spaces add no spacing, so n spaces measure exactly n * spaceWidth.
                    width += BitmapFont.spaceWidth[font];
                }
                else if ( ( glyphIndex = BitmapFont.glyphChars[font].indexOf( nextChar ) ) >= 0 )
                {
                    width += BitmapFont.glyphWidths[font][glyphIndex] + BitmapFont.spacing[font];
                }
                ++j;
            }
            width -= BitmapFont.spacing[font];
        }
        catch ( Exception ex )
        {
            
        }
        return width;
    }
    
    /**
     * Splits text at spaces, newlines and '$' into at most maxLines lines, and returns null for
     * null or empty text. A space forces a break only when the text from lineStart up to it
     * reaches width. The break is then taken at the separator before it, lastBreak.
     */
    public final String[] wrapText( String text, int width, int font, int maxLines )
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
            int lineStart = lastBreak;
             
            BitmapFont.wrapLines = new String[maxLines];
            for ( int j = 0; j < text.length(); ++j )
            {
                if ( text.charAt( j ) == ' ' || text.charAt( j ) == '\n' || text.charAt( j ) == '$' )
                {
                    // A newline or '$' first applies the same width check, then always closes the
                    // line at itself.
                    if ( text.charAt( j ) != '\n' && text.charAt( j ) != '$' )
                    {
                        if ( this.measureWidth( text.substring( lineStart, j ), font ) >= width )
                        {
                            // The forced line ends before the previous separator, and the next
                            // line starts just after it.
                            BitmapFont.wrapLines[lineCount++] = text.substring( lineStart, lastBreak );
                            lineStart = lastBreak + 1;
                        }
                    }
                    else
                    {
                        if ( this.measureWidth( text.substring( lineStart, j ), font ) >= width )
                        {
                            BitmapFont.wrapLines[lineCount++] = text.substring( lineStart, lastBreak );
                            lineStart = lastBreak + 1;
                        }
                        BitmapFont.wrapLines[lineCount++] = text.substring( lineStart, j );
                        lineStart = j + 1;
                    }
                    // Every separator updates lastBreak, so a width-forced line ends at the last
                    // separator before the overflow.
                    lastBreak = j;
                }
            }
            // Example with width 30, words 10 wide and a space 4 wide: in 'aa bb cc' the spaces
            // measure 10 and 24, so no break; this check measures 38 and emits 'aa bb', leaving
            // 'cc' as the last line.
            if ( this.measureWidth( text.substring( lineStart ), font ) >= width )
            {
                BitmapFont.wrapLines[lineCount++] = text.substring( lineStart, lastBreak );
                lineStart = lastBreak + 1;
            }
            BitmapFont.wrapLines[lineCount++] = text.substring( lineStart );
            // Copies only the filled entries, so the result's length equals the line count.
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
    
    /**
     * Returns the advance: spaceWidth for spaces, width plus spacing for a glyph the font has, and
     * 0 for any other character, which is not drawn.
     */
    private int drawCharacter( Graphics graphics, char c, int x, int y, int font )
    {
        int advance = 0;
        try
        {
            if ( isSpace( c ) )
            {
                advance = BitmapFont.spaceWidth[font];
            }
            else
            {
                final int glyphIndex;
                if ( ( glyphIndex = BitmapFont.glyphChars[font].indexOf( c ) ) >= 0 )
                {
                    if ( BitmapFont.fontTypes[font] == 1 )
                    {
                        final int rectsStart;
                        // The glyph's two index bytes give its record start as high * 128 + low;
                        // for example, bytes 1 and 10 give 138. The record's first byte is its
                        // rectangle count, and its pairs begin two bytes later.
                        final int rectsCount = BitmapFont.glyphRects[font][rectsStart = ( BitmapFont.glyphRects[font][2 * glyphIndex] << 7 ) + BitmapFont.glyphRects[font][2 * glyphIndex + 1]];
                        for ( int rectIndex = 0; rectIndex < rectsCount; ++rectIndex )
                        {
                            final int rectX = rectsStart + 2 + 2 * rectIndex;
                            // Each pair packs x offset and width into the first byte's high and
                            // low nibbles, and y offset and height into the second's; 0x23, 0x41
                            // fill a 3x1 rectangle at x + 2, y + 4.
                            final int rectW = BitmapFont.glyphRects[font][rectX] & 0xF;
                            final int rectH = BitmapFont.glyphRects[font][rectX + 1] & 0xF;
                            graphics.fillRect( ( BitmapFont.glyphRects[font][rectX] >> 4 & 0xF ) + x, ( BitmapFont.glyphRects[font][rectX + 1] >> 4 & 0xF ) + y, rectW, rectH );
                        }
                        advance = BitmapFont.glyphWidths[font][glyphIndex] + BitmapFont.spacing[font];
                    }
                    else if ( BitmapFont.fontTypes[font] == 0 )
                    {
                        // Source x is the offset modulo the image width, and the row is offset /
                        // imageWidth in integer division. For example, offset 130 in a 128-wide
                        // image with height 16 reads from (2, 16). Anchor 20 is Graphics.TOP |
                        // Graphics.LEFT.
                        graphics.drawRegion( BitmapFont.images[font], BitmapFont.glyphOffsets[font][glyphIndex] % BitmapFont.imageWidths[font], 0 + BitmapFont.glyphOffsets[font][glyphIndex] / BitmapFont.imageWidths[font] * BitmapFont.heights[font], BitmapFont.glyphWidths[font][glyphIndex], BitmapFont.heights[font], 0, x, y, 20 );
                        advance = BitmapFont.glyphWidths[font][glyphIndex] + BitmapFont.spacing[font];
                    }
                }
            }
        }
        catch ( Exception ex )
        {
           
        }
        return advance;
    }
    
    /**
     * The non-breaking space is measured and drawn like ' ', but wrapText does not break at it.
     */
    private static boolean isSpace( char c )
    {
        return c == ' ' || c == '\u00a0';
    }
    
    /**
     * Reads a whole resource in 256-byte chunks; a missing resource or read error skips the
     * assignment and returns null.
     */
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
