import java.awt.image.RGBImageFilter;

/**
 * Darkens every pixel to half its brightness and keeps its alpha. stonewal draws the darkened
 * cards for a selected hand card or a selected run.
 */
public class DarkFilter extends RGBImageFilter {
	public DarkFilter() {
		// filterRGB ignores x and y, so an indexed image's colour table is filtered instead.
		canFilterIndexColorModel = true;
	}
	public int filterRGB( int x, int y, int rgb ) {
		// Each of the three colour bytes is halved; the alpha byte stays as it is.
		return (rgb & 0xff000000) | ((rgb >> 1) & 0x007f7f7f);
	}
}
