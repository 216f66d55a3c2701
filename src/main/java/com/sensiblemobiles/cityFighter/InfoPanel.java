package com.sensiblemobiles.cityFighter;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text panel: the content word-wrapped to the panel's width, from its top down to the bottom
 * of the clip, moved up by scrollPosition and clipped to the panel.
 */
public final class InfoPanel {

    /** How far the text is moved up, in pixels. */
    public int scrollPosition;

    private String content = "";

    private int width, centreX, lineGap, top;

    public final void setContent( final String content ) {
        this.content = content;
    }

    public final void setHorizontal( final int width, final int centreX ) {
        this.width = width;
        this.centreX = centreX;
    }

    public final void setVertical( final int lineGap, final int top ) {
        this.lineGap = lineGap;
        this.top = top;
    }

    /**
     * Draws in the current colour and font, and leaves the clip narrowed to the panel.
     */
    public final void paint( final Graphics g ) {
        final Font font = g.getFont();
        final int left = this.centreX - this.width / 2;
        g.clipRect( left, this.top, this.width, g.getClipY() + g.getClipHeight() - this.top );
        int y = this.top - this.scrollPosition;
        String line = "";
        int start = 0;
        while ( start < this.content.length() ) {
            int end = this.content.indexOf( ' ', start );
            if ( end < 0 ) {
                end = this.content.length();
            }
            final String word = this.content.substring( start, end );
            final String longer = line.length() == 0 ? word : line + " " + word;
            if ( line.length() > 0 && font.stringWidth( longer ) > this.width ) {
                g.drawString( line, left, y, Graphics.TOP | Graphics.LEFT );
                y += font.getHeight() + this.lineGap;
                line = word;
            } else {
                line = longer;
            }
            start = end + 1;
        }
        g.drawString( line, left, y, Graphics.TOP | Graphics.LEFT );
    }
}
