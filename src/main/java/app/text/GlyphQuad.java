/*
 * Holds the vertex positions, texture coordinates and texture id of one glyph's rectangle,
 * refilled from a Glyph by setGlyph so that a single instance can be reused for each glyph that is
 * drawn.
 */
package app.text;

public class GlyphQuad {
    public final float[] positions;
    public final float[] uvs;
    public int width;
    public int height;
    public boolean dirty;
    private int textureId;
    
    public GlyphQuad() {
        // Four vertices with three components each; setGlyph writes only the width and height
        // entries, so the others stay 0 and the corners are (0,0), (w,0), (0,h), (w,h).
        positions = new float[12];
        uvs = new float[8];
    }
    
    public GlyphQuad(Glyph glyph) {
        this();
        setGlyph(glyph);
    }
    
    public void setGlyph(Glyph glyph) {
        width = glyph.width;
        height = glyph.height;
        
        positions[3] = glyph.width;
        positions[7] = glyph.height;
        positions[9] = glyph.width;
        positions[10] = glyph.height;
        
        // Texture coordinates follow the same corner order as positions: (u1,v1), (u2,v1),
        // (u1,v2), (u2,v2).
        uvs[0] = glyph.u1;
        uvs[1] = glyph.v1;
        uvs[2] = glyph.u2;
        uvs[3] = glyph.v1;
        uvs[4] = glyph.u1;
        uvs[5] = glyph.v2;
        uvs[6] = glyph.u2;
        uvs[7] = glyph.v2;
        
        textureId = glyph.textureId;
    }
    
    public int getTextureId() {
        return textureId;
    }
}
