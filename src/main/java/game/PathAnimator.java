package game;

import java.util.ArrayList;
import java.util.List;

/**
 * A class which can move an object along a set of points defined by the calling class.
 */

public class PathAnimator
{
	/**
	 * The number of frames to wait after reset before moving.
	 */
	private final int startDelay;
	private int index;
	private int frames;
	public float x;
	public float y;
	private float velX;
	private float velY;
	private float targetX;
	private float targetY;
	private final List<Point> points;
	public int imageIndex;
	
	public PathAnimator
		(int imageIndex, int startDelay)
	{
		super();
		
		this.imageIndex = imageIndex;
		this.startDelay = startDelay;
		points = new ArrayList<Point>();
	}
	
	/**
	 * Snaps to the target once it is within one step.
	 * @return true if the target has been reached
	 */
	private boolean arrived()
	{
		// Once within one step on both axes it snaps to the target, so it never overshoots.
		if(Math.abs(x - targetX) > Math.abs(velX)
			|| Math.abs(y - targetY) > Math.abs(velY))
		{
			return false;
		}
		
		x = targetX; y = targetY;
		velX = 0; velY = 0;
		return true;
	}
	
	/**
	 * Heads for the next point, wrapping round to the first.
	 */
	private void nextPoint()
	{
		index++;
		if(index >= points.size())
		{
			// Wrapping makes the path repeat endlessly.
			index = 0;
		}
		Point target = points.get(index);
		targetX = target.x; targetY = target.y;
		velX = targetX - x;
		velY = targetY - y;
		
		// Scales velocity so |velX| + |velY| is 6 per step. Example: 30 right and 40 down gives
		// 70, so (2.57, 3.43).
		double len = Math.abs(velX) + Math.abs(velY);
		
		// A point at the current position gives zero velocity, so arrived() holds at once and the
		// next point is taken on the next step.
		if(len == 0)
		{
			velX = 0; velY = 0;
		} 
		else
		{
			velX /= len; velY /= len;
		}
		velX *= 6; velY *= 6;
	}
	
	/**
	 * Adds a point to the path.
	 * @param x
	 * @param y
	 */
	public void addPoint(int x, int y)
	{
		Point p = new Point();
		p.x = x; p.y = y;
		points.add(p);
		if(points.size() == 1)
		{
			index = -1;
			nextPoint();
		}
	}

	/**
	 * Changes the position of the sprite.
	 **/
	
	public void step()
	{	
		frames--;
		if(frames <= 0)
		{
			frames = 0;
			x += velX;
			y += velY;
			if(arrived())
			{
				nextPoint();
			}
		}
	}
	
	/**
	 * Restarts from the last point after the start delay.
	 */
	public void reset()
	{
		index = -1;
		// Needs at least one point. An index of -1 makes nextPoint head for the first point.
		Point end = points.get(points.size() - 1);
      x = end.x; y = end.y;
      frames = startDelay;
		nextPoint();
	}
}
