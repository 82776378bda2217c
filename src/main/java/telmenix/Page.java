package telmenix;

import java.awt.Dimension;
import java.awt.Polygon;
import java.io.IOException;
import java.util.Vector;

// This class describes an image fragment included in an image by more detailed levels.
// Each Page knows where to print itself and from what page to download the image fragment.

public class Page
{
	private int number;
	/**
	 * -1 means no parent; Level links a page to a parent only when this is set.
	 */
	private int parentNumber	    = -1;
	private Level container    = null;   // region that contains this region
	private Page parent       = null;   // parent region; unset style values are inherited from it
	private Vector children  = new Vector(10);  // child regions of this region
	private String label;
	private float originX;                     // X offset of upper-left corner of region in source coordinates
	private float originY;                     // Y offset of upper-left corner of region in source coordinates
	private float radius;                   // length of the edge from corner A to corner B
	private float extent;                   // length of the edge from corner A to corner D
	private double angle;                   // angle of this region in degrees
	public float cornerAx, cornerAy;       // upper-left corner in target coordinates
	public float cornerBx, cornerBy;       // upper-right corner in target coordinates
	public float cornerCx, cornerCy;       // lower-right corner in target coordinates
	public float cornerDx, cornerDy;       // lower-left corner in target coordinates
	private String title;
	private String url;
	private String target;
	private String status;
	private String onHover;
	private String onShow;
	private int fillColor      = 0x0044ff;
	private int strokeColor    = 0xff4400;
	private boolean hasFill    = false;
	private boolean hasStroke  = false;
	private boolean visible    = true;
	private boolean hasVisibleSet = false;
	private boolean enabled    = true;
	private boolean hasEnabledSet = false;
	private ImageSource source;
	private TelmeNix viewer;
	
	public Page(TelmeNix viewer, Level container, int number)
	{
		this.viewer = viewer;
		this.container = container;
		this.number = number;
	}
	
	public final int getNumber()
	{
		return number;
	}
	
	public final Level getContainer()
	{
		return container;
	}

	public final String getTitle()
	{
		return title;
	}

	public final float getOriginX()
	{
		return originX;
	}

	public final float getOriginY()
	{
		return originY;
	}

	public final float getRadius()
	{
		return radius;
	}

	public final float getExtent()
	{
		return extent;
	}

	public final double getAngle()
	{
		return angle;
	}

	public final Page getParent()
	{
		return parent;
	}

	public final int getParentNumber()
	{
		return parentNumber;
	}
	
	public final Vector getChildren()
	{
		return children;
	}
	
	// fill colour, inherited from the nearest ancestor that sets one
	public int getFillColor()
	{
		// Walks up until an ancestor sets its own value or the root is reached; the root's field
		// is then used even if it was never set.
		Page ancestor = null;
		if (!hasFillColor() && (parent != null))
		{
			for (ancestor = this; !ancestor.hasFillColor() && (ancestor.getParent() != null);)
				ancestor = ancestor.getParent();
			return ancestor.getFillColor();
		}
		return fillColor;
	}
	
	// stroke colour, inherited from the nearest ancestor that sets one
	public int getStrokeColor()
	{
		Page ancestor = null;
		if (!hasStrokeColor() && (parent != null))
		{
			for (ancestor = this; !ancestor.hasStrokeColor() && (ancestor.getParent() != null);)
				ancestor = ancestor.getParent();
			return ancestor.getStrokeColor();
		}
		return strokeColor;
	}
	
	// visibility, inherited from the nearest ancestor that sets it
	public boolean isVisible()
	{
		Page ancestor = null;
		if (!isVisibleSet() && (parent != null))
		{
			for (ancestor = this; !ancestor.isVisibleSet() && (ancestor.getParent() != null);)
				ancestor = ancestor.getParent();
			return ancestor.isVisible();
		}
		return visible;
	}
	
	// enabled state, inherited from the nearest ancestor that sets it
	public boolean isEnabled()
	{
		Page ancestor = null;
		if (!isEnabledSet() && (parent != null))
		{
			for (ancestor = this; !ancestor.isEnabledSet() && (ancestor.getParent() != null);)
				ancestor = ancestor.getParent();
			return ancestor.isEnabled();
		}
		return enabled;
	}
	
	public int[] getImagePixels()
	{
		// source exists only after createSource has run for this page during parseAttributes.
		return source.getPixels(viewer);
	}
	
	public final boolean hasImage()
	{
		return (source.getData() != null);
	}
	
	private final String getImageName()
	{
		return source.getName();
	}
	
	private final String getOnHover()
	{		
		return onHover;
	}
	
	private final String getOnShow()
	{
		return onShow;
	}

	private final String getStatus()
	{
		return status;
	}
	
	private final String getTarget()
	{
		return target;
	}
	
	public final String getUrl()
	{
		return url;
	}

	private final boolean hasFillColor()
	{
		return hasFill;
	}
	
	private final boolean isVisibleSet()
	{
		return hasVisibleSet;
	}

	private final boolean hasStrokeColor()
	{
		return hasStroke;
	}
	
	private final boolean isEnabledSet()
	{
		return hasEnabledSet;
	}
	
	public final void setUrl(String url)
	{
		this.url = url;
	}
	
	public void setParent(Page parent)
	{
		this.parent = parent;
	}
	
	private final void setLabel(String label)
	{
		this.label = label;
	}
	
	private final void createSource(String value)
	{
		// The image source is given the renderer's size, the same size the transition buffers use.
		Dimension size = new Dimension(viewer.getRenderer().getWidth(), viewer.getRenderer().getHeight());
		source = new ImageSource(value, size);
	}

	private final void setTitle(String title)
	{
		this.title = title;
	}
	
	private final void setTarget(String target)
	{
		this.target = target;
	}
	
	private final void setStatus(String status)
	{
		this.status = status;
	}
	
	private final void setOnHover(String onHover)
	{
		this.onHover = onHover;
	}

	private final void setOnShow(String onShow)
	{
		this.onShow = onShow;
	}
	
	private void setFillColor(String value)
	{
		// The value is plain hex without '#'. hasFill is set only after a successful parse.
		fillColor = Integer.parseInt(value, 16);
		hasFill = true;
	}

	public void setStrokeColor(String value)
	{
		strokeColor = Integer.parseInt(value, 16);
		hasStroke = true;
	}

	public void setVisible(boolean value)
	{
		visible = value;
		hasVisibleSet = true;
	}
	
	public void setEnabled(boolean value)
	{
		enabled = value;
		hasEnabledSet = true;
	}
	
	private void setParentNumber(int parentNumber)
	{
		this.parentNumber = parentNumber;
	}
	
	// recurse into each child, then put the viewer's root region first in the children list
	public void adoptChildren(Page newParent)
	{
		Vector children = getChildren();
		Page child = null;
		
		for (int n = 0; n < children.size(); n++)
		{
			child = (Page)children.elementAt(n);
			child.adoptChildren(newParent);
		}
		addChildFirst(viewer.rootNode);
	}
	
	public void runHoverActions()
	{
		ViewerUtil.evalScript(viewer, getOnHover());
		String s = getStatus();
		// An empty string replaces a missing status, so the previous message is overwritten.
		if (s == null)
			s = "";
		viewer.showStatus(s);
	}
	
	public void runShowActions()
	{
		ViewerUtil.evalScript(viewer, getOnShow());
		if (container != null)
			ViewerUtil.evalScript(viewer, container.getLabel());
		ViewerUtil.showDocument(viewer, getUrl(), getTarget());
	}
	
	public void parseAttributes(ConfigParser parser, String prefix, Level container) throws IOException
	{
		
		do
		{
			String key = parser.getKey();
			// The parser must already stand on a key of this section. The first key outside it
			// ends parsing and is handed to pushBack for the caller.
			if (!key.startsWith(prefix))
			{
				parser.pushBack();
				break;
			}
			// Keys are compared exactly once the section prefix is removed; unknown keys are
			// ignored.
			key = key.substring(prefix.length());
			String value = parser.getValue();
			if (key.equals(xorDecode("%_V\031h")))
			{
				createSource(ViewerUtil.resolveUrl(viewer, value).toString());
				// continue in a do-while jumps to the readNext condition, so the parser still
				// advances.
				continue;
			}
			if (key.equals(xorDecode("8[C\022h")))
			{
				setTitle(value);
				continue;
			}
			if (key.equals(xorDecode(" SU\033a")))
			{
				setLabel(value);
				continue;
			}
			
			// A non-numeric value throws NumberFormatException out of this method.
			if (key.equals(xorDecode("<SE\033c8")))
				setParentNumber(Integer.parseInt(value));
			else
			if (key.equals(xorDecode("9@[")))
				setUrl(value);
			else
			if (key.equals(xorDecode("8SE\031h8")))
				setTarget(value);
			else
			if (key.equals(xorDecode("?FV\012x?")))
				setStatus(value);
			else
			if (key.equals(xorDecode("#\\_\021{)@")))
				setOnHover(value);
			else
			if (key.equals(xorDecode("#\\D\026b;")))
				setOnShow(value);
			else
			if (key.equals(xorDecode("*[[\022n#^X\014")))
				setFillColor(value);
			else
			if (key.equals(xorDecode("?FE\021f)QX\022b>")))
				setStrokeColor(value);
			else
			if (key.equals(xorDecode(":[D\027o W")))
			{
				// Only 1 means visible. Any other number hides the page and still counts as set.
				int n = Integer.parseInt(value);
				setVisible(n == 1);
			}
			else
			if (key.equals(xorDecode(")\\V\034a)V")))
			{
				int n = Integer.parseInt(value);
				setEnabled(n == 1);
			}
		}
		while (parser.readNext());
	}
	
	public void loadImage()
	{
		source.startLoad(viewer);
	}
	
	// add the given region to the children list
	public void addChild(Page child)
	{
		// A page naming itself as parent is not added as its own child.
		if (child != this)
			children.addElement(child);
	}
	
	public void addChildFirst(Page child)
	{
		// Unlike addChild, this has no self check.
		children.insertElementAt(child, 0);
	}

	// return the child numbered below 10000 whose polygon contains x, y;
	// otherwise the child numbered 10000 or more whose centre is nearest, or this region if there is none
	public Page findChildAt(int x, int y)
	{
		Page child = this;
		Page closest = this;
		int distance = Integer.MAX_VALUE;
		int n = 0;
		
		for (n = 0; n < children.size(); n++)
		{
			child = (Page)children.elementAt(n);
			// Children numbered below 10000 win by polygon hit, the first in list order. Those
			// numbered 10000 or more are only candidates for the nearest-centre fallback.
			if (child.getNumber() < 10000 && child.containsPoint(x, y))
				return child;
		}
		
		for (n = 0; n < children.size(); n++)
		{
			child = (Page)children.elementAt(n);
			if (child.getNumber() >= 10000)
			{
				int gx = (int)((child.cornerAx + child.cornerBx + child.cornerCx + child.cornerDx) / 4);
				int gy = (int)((child.cornerAy + child.cornerBy + child.cornerCy + child.cornerDy) / 4);
				gx -= x;
				gy -= y;
				// Squared distance is enough for comparison: centre (100, 50) and point (103, 54)
				// give 9 + 16 = 25.
				int dist = (gx * gx) + (gy * gy);
				if (distance > dist)
				{
					distance = dist;
					closest = child;
				}
			}				
		}
		return closest;
	}

	
	// checks to see if the given point is inside this polygon.
	private boolean containsPoint(int x, int y)
	{
		// Corners are truncated to int and joined A, B, C, D around the edge.
		Polygon poly = new Polygon();
		poly.addPoint((int)cornerAx, (int)cornerAy);
		poly.addPoint((int)cornerBx, (int)cornerBy);
		poly.addPoint((int)cornerCx, (int)cornerCy);
		poly.addPoint((int)cornerDx, (int)cornerDy);

		return poly.contains(x, y);
	}

	
	//
	// calculate the target coordinate bounding polygon for a region
	//
	public void layout(int width, Outcome result)
	{
		byte[] s2 = new byte[label.length()];
		// The seed depends on width, so the 13 and 19 used by Level decode to different digits.
		int hash = 0xffff - width;
		
		for (int n = 0; n < label.length(); n++)
		{
			hash = (int)((2891336453L * hash) + (int)label.charAt(0)) & 0xffffffff;
			hash = (hash >> 16) | ((hash & 0xffff) << 16);
			s2[n] = (byte)(hash & 0xf);
		}
		// decode the label into 30 digits
		byte[] s3 = new byte[30];
		for (int n = 0; n < 30; n++)
			s3[n] = (byte)(((label.charAt(n + 1) + 0xffffffbf - s2[n + 1]) & 0xf) + 0x30);
		String digits = new String(s3, 0, 30);
		// Each group is six digits: positions and sizes in hundredths, the angle in thousandths.
		// So "012345" is 123.45, and an angle of "270000" is 270.0, which becomes -90 below.
		originX = parseScaled(digits.substring(0, 6), 100);
		originY = parseScaled(digits.substring(6, 12), 100);
		radius =parseScaled(digits.substring(12, 18), 100);
		extent = parseScaled(digits.substring(18, 24), 100);
		angle = parseScaled(digits.substring(24, 30), 1000);

		boolean alias = false;

		// The digits carry no sign, so -1 only marks a group that failed to parse. alias is true
		// only when all five groups parsed.
		if ((originX != -1) && (originY != -1) && (radius != -1) && (extent != -1) && (angle != -1))
			alias = true;
		if ((angle > 180))
			angle -= 360;
		// Degrees to radians, about pi / 180.
		double radians = angle * 0.017453277777777776;
		double sinz = Math.sin(radians);
		double cosz = Math.cos(radians);

		cornerAx = (int)originX;
		cornerAy = (int)originY;
		// B lies radius along the angle, with y decreasing because screen y grows downward. D lies
		// extent along the perpendicular. At angle 0, origin (10, 20), radius 100 and extent 50
		// give B (110, 20), C (110, 70) and D (10, 70).
		cornerBx = (int)((cornerAx + (radius * cosz)) + 0.5);
		cornerBy = (int)((cornerAy - (radius * sinz)) + 0.5);
		cornerCx = (int)((cornerAx + (radius * cosz) + (extent * sinz)) + 0.5);
		cornerCy = (int)((cornerAy - (radius * sinz) + (extent * cosz)) + 0.5);
		cornerDx = (int)((cornerAx + (extent * sinz)) + 0.5);
		cornerDy = (int)((cornerAy + (extent * cosz)) + 0.5);

		Vector svector = getChildren();
		Page schild = null;
		// Children are laid out with the same width, and one unreadable child makes the whole
		// result false.
		for (int n = 0; n < svector.size(); n++)
		{
			schild = (Page)svector.elementAt(n);

			if (!(schild == this))
			{
				Outcome result2 = new Outcome();
				schild.layout(width, result2);
				alias &= result2.result;
			}
		}
		result.result = alias;
	}

	  //
	  // convert a string of digits into a number by dividing them by factor
	  //
	 private float parseScaled(String digits, int factor)
	{
		// -1 signals a group that is not a plain integer.
		float result = -1.0f;

		try
		{
			int n = Integer.valueOf(digits).intValue();
			result = (float)n / factor;
		}
		catch (NumberFormatException e)
		{
			result = -1.0f;
		}
		return result;
	}
	
	// the first character is read before the length is checked
	private static String xorDecode(String input)
	{
		char[] chars = input.toCharArray();
		int k = 0;
		do
		{
			// The key repeats every five positions, so applying this twice returns the input.
			chars[k] = (char)(chars[k] ^ (k % 5 == 0 ? 76 : k % 5 == 1 ? 50 : k % 5 == 2 ? 55 : k % 5 == 3 ? 126 : 13));
			k++;
		}
		while (k < chars.length);
		return new String(chars);
	}
}
