package app.text;

/**
 * A run of text queued by FontRenderer.queueText. The bounds are copied, because the screens
 * move their one Rect on between runs.
 */
public class GlyphRun {
	public final int fontIndex;
	public final int colorIndex;
	public final String text;
	public final int size;
	public final Rect bounds;
	public final int horizontalAlign;
	public final int verticalAlign;
	public final float scale;
	public final Rect background;

	public GlyphRun(int fontIndex, int colorIndex, String text, int size, Rect bounds,
			int horizontalAlign, int verticalAlign, float scale, Rect background) {
		this.fontIndex = fontIndex;
		this.colorIndex = colorIndex;
		this.text = text;
		this.size = size;
		this.bounds = new Rect(bounds);
		this.horizontalAlign = horizontalAlign;
		this.verticalAlign = verticalAlign;
		this.scale = scale;
		this.background = background == null ? null : new Rect(background);
	}
}
