/*
 * Lays out and draws text with glyphs from a font atlas, keyed by font id, size bucket (20, 40 or
 * any other size) and codepoint. load must run first: it fills the glyph maps from a JSON
 * descriptor, uploads each atlas image once, and creates the shared quad. Callers then buffer runs
 * with queueText, and drawQueued lays each run out line by line into the shared codepoints list,
 * which drawGlyphs consumes. wrapText and measureText use the same glyph widths to split or size
 * text before it is queued, and the static load progress moves from 0 to 1 while load runs.
 */
package app.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.assets.AssetSource;

public class FontRenderer {
    /**
     * Characters that attach to the preceding character; consecutive ones are merged with it into
     * a single cluster whose String hash is used as the glyph key.
     */
    private static final int[] combiningMarks = new int[]{0x900, 0x901, 0x902, 0x903, 0x93a, 0x93b,
            0x93c, 0x93e, 0x93f, 0x940, 0x941, 0x942, 0x943, 0x944, 0x945, 0x946, 0x947, 0x948,
            0x949, 0x94a, 0x94b, 0x94c, 0x94d, 0x94e, 0x94f, 0x955, 0x956, 0x957, 0x962, 0x963};
    private static double loadProgress = 0;
    /**
     * Allocated and emptied by load alongside the other size maps, one map per font slot.
     */
    private Map<Integer, Glyph>[] extraGlyphs;
    /**
     * Scratch list reused for every line: drawQueued clears and refills it with the codepoints
     * that have glyphs, then drawGlyphs walks it.
     */
    private final List<Integer> codepoints;
    
    // Positioning
    private final int gap = 5;
    private final int offsetX = 0;
    private final int offsetY = 0;
    private final int shadowX = 1;
    private final int shadowY = 1;
    private final AssetLoader target;
    /**
     * Fixed queue of 60 runs; queueText fills slots from index 0 and drawQueued empties them.
     */
    private final GlyphRun[] glyphRuns;
    // Storage
    private Map<Integer, Glyph>[] smallGlyphs;
    private Map<Integer, Glyph>[] mediumGlyphs;
    private Map<Integer, Glyph>[] largeGlyphs;
    /**
     * Number of filled slots in glyphRuns, reset to 0 by drawQueued.
     */
    private int queuedRunCount;
    // Miscellaneous
    private int peakQueuedRunCount;
    private GlyphQuad quadBuffer;
    
    public FontRenderer(AssetLoader target) {
        this.target = target;
        glyphRuns = new GlyphRun[60];
        codepoints = new ArrayList<>(100);
    }
    
    /**
     * Draws the glyphs already collected in codepoints as one line starting at x. Left to right, x
     * is the left edge and advances after each glyph. Right to left, x is the right edge and moves
     * left by the glyph width minus 1 before each draw, so neighbouring glyphs overlap by one
     * pixel, which drawQueued also allows for when it measures the line.
     */
    private void drawGlyphs(int fontId, int colourId, int fontSize, int x, int y,
                            boolean rightToLeft) {
        Map<Integer, Glyph> glyphs;
        switch (fontSize) {
            case 20:
                glyphs = smallGlyphs[fontId];
                break;
            case 40:
                glyphs = largeGlyphs[fontId];
                break;
            default:
                glyphs = mediumGlyphs[fontId];
                break;
        }
        
        // Any colourId other than 0, 2, 3 and 4 keeps this white default.
        float red = 255, green = 255, blue = 255;
        if (colourId == 0) { // Black
            red = green = blue = 0;
        } else if (colourId == 2) { // Red
            red = 212;
            green = 0;
            blue = 80;
        } else if (colourId == 3) { // Green
            red = 102;
            green = 187;
            blue = 106;
        } else if (colourId == 4) { // Blue
            red = 66;
            green = 165;
            blue = 245;
        }
        
        Glyph glyph;
        for (Integer codepoint : codepoints) {
            glyph = glyphs.get(codepoint);
            if (glyph == null) {
                continue;
            }
            if (rightToLeft) {
                // Step left by the glyph before drawing it
                x -= glyph.width;
                x += 1;
            }
            
            // One shared quad is refilled for every glyph before it is drawn.
            quadBuffer.setGlyph(glyph);
            target.setColor(red, green, blue, 1);
            target.drawQuad(quadBuffer, x, y);
            
            if (!rightToLeft) {
                x += glyph.width + offsetX;
            }
        }
    }
    
    private boolean isCombiningMark(int codepoint) {
        for (int i = 0; i < combiningMarks.length; i++) {
            if (combiningMarks[i] == codepoint) return true;
        }
        return false;
    }
    
    /**
     * Static and synchronized, so a single progress value is shared by all instances across
     * threads.
     */
    public static synchronized void setLoadProgress(double amount) {
        loadProgress = amount;
    }
    
    public void queueText(int fontId, int colourId, String textContents, int fontSize,
                          Rect bounds, int horizontalAlignment, int verticalAlignment,
                          float scale, Rect backgroundBounds) {
        // When all 60 slots are in use the run is dropped without notice until drawQueued empties
        // the queue.
        if (queuedRunCount >= glyphRuns.length) {
            return;
        }
        glyphRuns[queuedRunCount++] = new GlyphRun(fontId, colourId, textContents, fontSize, bounds,
                horizontalAlignment, verticalAlignment, scale, backgroundBounds);
        if (queuedRunCount > peakQueuedRunCount) {
            peakQueuedRunCount = queuedRunCount;
        }
    }
    
    /**
     * Splits the text into pages separated by '|'; lines inside a page are separated by '\n'.
     */
    public String[] wrapText(int fontId, String input, int fontSize, Rect bounds) {
        // Uses the small glyphs for size 20 and the medium glyphs for every other size, so the
        // space glyph (32) must exist in that map.
        if (input == null) {
            return new String[]{""};
        }
        
        Map<Integer, Glyph> glyphs;
        if (fontSize != 20) {
            glyphs = mediumGlyphs[fontId];
        } else {
            glyphs = smallGlyphs[fontId];
        }
        
        // Width usable after the 5-pixel gap on each side, e.g. bounds.width 200 gives 190.
        int maxWidth = bounds.width - (gap * 2);
        
        StringBuilder result = new StringBuilder();
        String[] words = input.split(" ");
        Glyph space = glyphs.get(32);
        int spaceWidth = space.width - offsetX;
        int lineHeight = space.height;
        int lineWidth = 0, lineBreakNumber, wordWidth, txtY = 0;
        boolean newPage;
        // Words come from splitting on single spaces; each word is measured, then either appended
        // to the current line or preceded by a line or page break.
        for (String word : words) {
            wordWidth = 0;
            lineBreakNumber = 0;
            newPage = false;
            for (int i = 0; i < word.length(); i++) {
                int codepoint = word.charAt(i);
                // '|' and '\n' characters add no width; they stay in the word and are only counted
                // here.
                if (codepoint == '|') {
                    newPage = true;
                    continue;
                } else if (codepoint == '\n') {
                    lineBreakNumber++;
                    continue;
                }
                if (codepoint >= 0x900) { // Indic
                    String cluster = "" + word.charAt(i);
                    while (i + 1 < word.length() && isCombiningMark(word.charAt(i + 1))) {
                        cluster += word.charAt(i + 1);
                        i++;
                    }
                    // A single-character cluster hashes to its own char value, so it finds the
                    // same glyph as the plain codepoint; longer clusters must be stored in the
                    // atlas under their String hash.
                    codepoint = cluster.hashCode();
                }
                Glyph glyph = glyphs.get(codepoint);
                if (glyph != null) {
                    wordWidth += glyph.width - offsetX;
                }
            }
            // A break happens only when the line already has text, so a word wider than maxWidth
            // still goes alone on its own line; words starting with "[image]" never force a break.
            if (lineWidth + wordWidth >= maxWidth && !word.startsWith("[image]") &&
                    lineWidth > 0) {
                txtY += lineHeight;
                // Example with bounds.height 100 and lineHeight 30: txtY 30 and 60 leave room for
                // another line, so '\n' is written, but at txtY 90 the next line would end at 120,
                // so '|' starts a new page and txtY returns to 0.
                if (txtY + lineHeight > bounds.height) {
                    result.append("|");
                    txtY = 0;
                } else {
                    result.append("\n");
                }
                lineWidth = 0;
            }
            result.append(word);
            // A word containing '|' already carries its own page break, so layout restarts at the
            // top and no space follows it.
            if (newPage) {
                txtY = 0;
                lineWidth = 0;
            } else if (lineBreakNumber > 0) {
                for (int i = 0; i < lineBreakNumber; i++) {
                    txtY += lineHeight;
                    if (txtY + lineHeight > bounds.height) {
                        result.append("|");
                        txtY = 0;
                        lineWidth = 0;
                        break;
                    }
                    lineWidth = 0;
                }
            } else {
                // A space is appended only after words without embedded breaks, so the last page
                // can end in a trailing space.
                result.append(" ");
                lineWidth += wordWidth + spaceWidth;
            }
        }
        // Splitting on the '|' markers yields one string per page; a null input gives a single
        // empty page.
        return result.toString().split("\\|");
    }
    
    /**
     * Draws and then clears every queued run: optional background, vertical placement of the
     * block, then per line measurement, horizontal placement and drawing. Runs with null text are
     * skipped but their slots are still reset when queuedRunCount is set back to 0.
     */
    public void drawQueued() {
        Glyph glyph;
        int codepoint, fontSize, lineWidth, lineHeight, maxWidth = 0;
        boolean rightToLeft;
        Map<Integer, Glyph> glyphs;
        for (int t = 0; t < queuedRunCount; t++) {
            if (glyphRuns[t] == null || glyphRuns[t].text == null) continue;
            
            Rect bgRect = glyphRuns[t].background;
            if (bgRect != null) {
                target.fillRect(bgRect.x, bgRect.y, bgRect.width, bgRect.height);
            }
            
            fontSize = glyphRuns[t].size;
            String[] lines = glyphRuns[t].text.split("\n");
            
            switch (fontSize) {
                case 20:
                    glyphs = smallGlyphs[glyphRuns[t].fontIndex];
                    break;
                case 40:
                    glyphs = largeGlyphs[glyphRuns[t].fontIndex];
                    break;
                default:
                    glyphs = mediumGlyphs[glyphRuns[t].fontIndex];
                    break;
            }
            // Line height is the height of the space glyph in the chosen font and size.
            lineHeight = glyphs.get(32).height;
            int txtX, txtY = glyphRuns[t].bounds.y;
            
            switch (glyphRuns[t].verticalAlign) {
                case 0: // Top
                    txtY += gap;
                    break;
                case 1: // Middle
                    // lineWidth holds the height of the whole block here. Example: lineHeight 20
                    // and 3 lines give 60, cut to 45 when scale is non-zero; with bounds.height
                    // 100, txtY moves down (100 - 45) / 2 = 27.
                    lineWidth = lineHeight * lines.length;
                    if (glyphRuns[t].scale != 0) {
                        lineWidth *= 0.75;
                    }
                    txtY += (glyphRuns[t].bounds.height - lineWidth) / 2;
                    break;
                default: // Bottom
                    lineWidth = lineHeight * lines.length;
                    txtY += glyphRuns[t].bounds.height - lineWidth - gap;
                    break;
            }
            
            // Set once per run, so after a marker character appears every later line of the same
            // run is also laid out right to left.
            rightToLeft = false;
            for (String line : lines) {
                codepoints.clear();
                lineWidth = 0;
                for (int i = 0; i < line.length(); i++) {
                    codepoint = line.charAt(i);
                    if (codepoint >= 0xFDE8) { // Marks the text as right-to-left
                        rightToLeft = true;
                    } else if (codepoint >= 0x900) { // Indic
                        String cluster = "" + line.charAt(i);
                        while (i + 1 < line.length() && isCombiningMark(line.charAt(i + 1))) {
                            cluster += line.charAt(i + 1);
                            i++;
                        }
                        codepoint = cluster.hashCode();
                    }
                    glyph = glyphs.get(codepoint);
                    // Only codepoints with a glyph are kept for drawing, and only they add width;
                    // each right-to-left glyph counts one pixel less to match the overlap in
                    // drawGlyphs.
                    if (glyph != null) {
                        codepoints.add(codepoint);
                        int rtlOverlap = rightToLeft ? 1 : 0;
                        lineWidth += -rtlOverlap + glyph.width;
                        if (lineWidth > maxWidth) {
                            maxWidth = lineWidth;
                        }
                    }
                }
                
                switch (glyphRuns[t].horizontalAlign) {
                    case 0: // Left
                        if (rightToLeft) {
                            // For right-to-left text txtX is the right edge that drawGlyphs steps
                            // left from, so it starts at the inner right edge of the bounds.
                            txtX = glyphRuns[t].bounds.x + glyphRuns[t].bounds.width - gap;
                        } else {
                            txtX = glyphRuns[t].bounds.x + gap;
                        }
                        break;
                    case 2: // Right
                        if (rightToLeft) {
                            // The right edge sits lineWidth past the left gap, so the drawn text
                            // ends gap pixels from the left side of the bounds.
                            txtX = glyphRuns[t].bounds.x + lineWidth + gap;
                        } else {
                            txtX =
                                    glyphRuns[t].bounds.x + glyphRuns[t].bounds.width - lineWidth -
                                            gap;
                        }
                        break;
                    default: // Middle
                        // Example: bounds.x 100, width 200 and lineWidth 60 give txtX 170; right
                        // to left it becomes 230, and the glyphs step left back to 170.
                        txtX = glyphRuns[t].bounds.x + (glyphRuns[t].bounds.width - lineWidth) / 2;
                        if (rightToLeft) {
                            txtX += lineWidth;
                        }
                        break;
                }
                drawGlyphs(glyphRuns[t].fontIndex, glyphRuns[t].colorIndex, fontSize, txtX,
                        txtY, rightToLeft);
                // With a non-zero scale lines advance by three quarters of lineHeight, truncated
                // to an int.
                txtY = (int) (txtY + (glyphRuns[t].scale != 0 ? lineHeight * 0.75 : lineHeight));
            }
            // Clearing the slot lets the run be collected and prevents it from being drawn again.
            glyphRuns[t] = null;
            if (bgRect != null) {
                // Called only for runs with a background, after both the fill and the text for
                // that run have been issued.
                target.flush();
            }
        }
        queuedRunCount = 0;
    }
    
    /**
     * Size 20 uses the small map and every other size uses the medium map; the space glyph must be
     * present there.
     */
    public int getLineHeight(int fontId, int fontSize) {
        if (fontSize != 20) {
            return mediumGlyphs[fontId].get(32).height;
        }
        return smallGlyphs[fontId].get(32).height;
    }
    
    /**
     * Sums glyph widths one char at a time, without the cluster handling used when drawing, then
     * adds the gap on both sides. Example: widths 8, 8 and 9 give 25 + 10 = 35. Characters without
     * a glyph add nothing.
     */
    public int measureText(int fontId, String text, int fontSize) {
        Map<Integer, Glyph> glyphs = fontSize != 20 ? mediumGlyphs[fontId] : smallGlyphs[fontId];
        int codepoint, lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            codepoint = text.charAt(i);
            Glyph glyph = glyphs.get(codepoint);
            if (glyph != null) {
                lineWidth += -offsetX + glyph.width;
            }
        }
        lineWidth += gap * 2;
        return lineWidth;
    }
    
    /**
     * Replaces all glyph maps with five empty slots per size, so every font id in the descriptor
     * must be 0 to 4 or indexing throws.
     */
    public void load(Canvas canvas, AssetSource assetSource) throws IOException, JSONException {
        smallGlyphs = new HashMap[5];
        mediumGlyphs = new HashMap[5];
        largeGlyphs = new HashMap[5];
        extraGlyphs = new HashMap[5];
        for (int i = 0; i < 5; i++) {
            smallGlyphs[i] = new HashMap<>();
            mediumGlyphs[i] = new HashMap<>();
            largeGlyphs[i] = new HashMap<>();
            extraGlyphs[i] = new HashMap<>();
        }
        quadBuffer = new GlyphQuad();
        Map<Integer, Integer> textureIds = new HashMap<>();
        
        // Parse coordinates descriptor
        InputStream in = assetSource.getAssets().open("gfx/font_atlas_coords.xml");
        // Reads the whole asset into memory in 1 KB chunks, and the content is then parsed as one
        // JSON object.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(512 * 1024);
        byte[] chunk = new byte[1024];
        while (true) {
            int count = in.read(chunk, 0, chunk.length);
            if (count == -1) break;
            buffer.write(chunk, 0, count);
        }
        in.close();
        
        byte[] bytes = buffer.toByteArray();
        JSONObject file = new JSONObject(new String(bytes));
        JSONArray textures = file.getJSONArray("texture");
        // Each entry describes one glyph: its font, atlas, codepoint, size bucket, pixel rectangle
        // and texture coordinates.
        for (int i = 0; i < textures.length(); i++) {
            // Create glyph
            JSONObject json = textures.getJSONObject(i);
            int fontID = json.getInt("id"), atlasID = json.getInt("atlasID");
            int codepoint = json.getInt("character"), size = json.getInt("size"),
                    atlasX = json.getInt("x"), atlasY = json.getInt("y");
            int width = json.getInt("w"), height = json.getInt("h");
            float coordX1 = (float) json.getDouble("coordX1"), coordY1 = (float) json.getDouble("coordY1"),
                coordX2 = (float) json.getDouble("coordX2"), coordY2 = (float) json.getDouble("coordY2");
            Glyph glyph = new Glyph();
            {
                glyph.atlasX = atlasX;
                glyph.atlasY = atlasY;
                glyph.width = width;
                glyph.height = height;
                glyph.u1 = coordX1;
                glyph.v1 = coordY1;
                glyph.u2 = coordX2;
                glyph.v2 = coordY2;
            }
            
            // Upload texture
            if (textureIds.containsKey(atlasID)) {
                // Each atlas image is uploaded once, and glyphs from the same atlas share the
                // texture id cached in textureIds.
                glyph.textureId = textureIds.get(atlasID);
            } else {
                int textureId = canvas.loadTexture(assetSource.getAssets().open("gfx/" + "font_atlas_" + atlasID + ".png"), false);
                textureIds.put(atlasID, textureId);
                glyph.textureId = textureId;
            }
            
            // Append glyph
            switch (size) {
                // A later entry with the same font, size and codepoint replaces the earlier glyph.
                case 20:
                    smallGlyphs[fontID].put(codepoint, glyph);
                    break;
                case 40:
                    largeGlyphs[fontID].put(codepoint, glyph);
                    break;
                default:
                    mediumGlyphs[fontID].put(codepoint, glyph);
                    break;
            }
            // Progress is i / count, so the loop stops just short of 1, which is set after the
            // loop ends.
            setLoadProgress((double) i / textures.length());
        }
        setLoadProgress(1);
    }
    
    
}
