package telmenix;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Polygon;
import java.util.Vector;

// Renders the viewer's output image, the overlay image and the region outlines
public class Renderer {

	// External references
	private TileManager model;
	private TelmeNix viewer;
	
	// Output image
	private int[] original, output, buffer, scratch;
	/**
	 * pixelCount is width * height and bounds every loop over output, buffer and original.
	 */
	private int pixelCount, width, height;
	
	// Window overlay image
	private int[] overlay;
	private Dimension size;
	
	// Rendering state
	private boolean enabled = true;
	private boolean active = false;
	private boolean centered = false;
	private boolean bordersHidden = false;
	
	// Current zoom level
	private float zoom = 0;

	// Cursor shapes
	private Object defaultCursor, handCursor, waitCursor;

	public final TelmeNix getViewer() { return viewer; }
	public final int[] getOutput() { return output; }
	public final int getWidth() { return width; }
	public final int getHeight() { return height; }
	public final boolean isActive() { return active; }
	public final int[] getOriginal() { return original; }

	// Returns the viewer's listener object
	public final Object getCanvas() {
		return viewer.getListener();
	}

	// Disables drawing
	public final void disableDrawing() {
		enabled = false;
	}
	
	// Enables drawing
	public final void enableDrawing() {
		enabled = true;
	}

	// Sets the active flag
	public final void setActive(boolean flag) {
		active = flag;
	}
	
	// Hides the border lines drawn across the viewer
	public final void hideBorders() {
		bordersHidden = true;
	}

	// Sets the scene model of the renderer
	public final void setModel(TileManager theModel) {
		
		// Store a pointer to the given scene model
		model = theModel;

	} // setModel()
	
	/**
	 * Leaves every buffer null; updateOutput and drawLine return early while original is null.
	 */
	public Renderer() {
		
		
	}

	// Constructor
	public Renderer(TelmeNix theViewer, int w, int h) {

		// Store the given viewer and image dimensions
		viewer = theViewer;
		width = w;
		height = h;
		// All three buffers are sized once here, and the copies and blends below assume arrays of
		// at least pixelCount.
		pixelCount = w * h;
		
		// Create buffer images
		output = new int[pixelCount];
		buffer = new int[pixelCount];
		original = new int[pixelCount];

		// Initialize the AWT cursors
		initCursors();
		
		// Load the overlay image
		ImageSource source = new ImageSource(Renderer.decryptString("J<-|\"\027),)jJ<-5#_08"));
		
		// Decode overlay image
		size = new Dimension();
		// readPixels fills size with the overlay's dimensions; setZoom and drawOverlay index the
		// overlay by size.width.
		overlay = source.readPixels(viewer, size);
		
	} // Renderer()

	// Renders the initial white screen
	public void render() {
		
		// Clear the image buffer
	    for(int i=0; i<pixelCount;i++)
	        buffer[i] = 0x00ffffff;

	    // Create an image source instance for the embedded overlay image
	    ImageSource source = new ImageSource(Renderer.decryptString("J<-|\"\027*.*lK1p!d^"));
	    	
		// Read pixels from overlay image
		Dimension size = new Dimension();
		// This local size shadows the field, so the overlay dimensions used by drawOverlay stay
		// unchanged.
		int[] data = source.readPixels(viewer, size);
		
		// Center the overlay image in the rendering output
		int xmin1 = (width + 1 - size.width) >> 1;
		int ymin1 = (height + 1 - size.height) >> 1;
		// When the image is larger than the output, the negative offset becomes a skip into the
		// source and the output starts at 0.
		int xmin2 = xmin1 < 0 ? -xmin1 : 0;
		int ymin2 = ymin1 < 0 ? -ymin1 : 0;
		int xmin3 = xmin1 < 0 ? 0 : xmin1;
		int ymin3 = ymin1 < 0 ? 0 : ymin1;
		int xmax3 = xmin1 < 0 ? width : width - xmin1;
		int ymax3 = ymin1 < 0 ? height : height - ymin1;
		
		// Copy overlay pixels into the image buffer
		int i, j;
    	for (int y = ymin3, yi = ymin2; y < ymax3; y++, yi++) {
    		for (int x = xmin3, xi = xmin2; x < xmax3; x++, xi++) {
    			i = xi + yi * size.width;
    			j = x + y * width;
    			buffer[j] = data[i];
    		}
	    } // for

    	// Copy contents of the canvas buffer into the internal array
    	System.arraycopy(buffer, 0, output, 0, pixelCount);

		// Copy the image data into the window
    	viewer.deliverPixels(buffer);

	} // render()

	// Sets the default pixel data
	public void setOriginal(int[] data) {
		
		// Copy the pixel array to its new destination
		System.arraycopy(data, 0, original, 0, pixelCount);
		
	} // setOriginal()
	
	// Enables/disables drawing of the overlay image
	public void setCentered(boolean flag) {
		
		// Enable/disable overlay rendering
		centered = flag;
		
	} // setCentered()
	
	/**
	 * Only the upper bound is clamped. The bar covers overlay columns 6..56 of rows 18..24; factor
	 * 0.5 gives start 31, so columns 6..31 turn white and 32..56 black.
	 */
	public void setZoom(float factor) {
		
		// Reject if there's no overlay image available
		if (overlay == null)
			return;
		
		// Clamp zoom factor to one maximum
		if (factor > 1) factor = 1;
		
		// Store zoom factor for later use
		zoom = factor;
		
		// Calculate the end of the filled part of the bar
		int start = 3 + 3 + (int) (50 * factor);
		
		// Paint the bar white up to the zoom position and black beyond it
		for (int y = 16 + 2; y <= 24; y++) {
			for (int x = 3 + 3; x <= start; x++)
				if (y * size.width + x < pixelCount)
					overlay[y * size.width + x] = 0x00ffffff;
			for (int x = start + 1; x <= 56; x++)
				if (y * size.width + x < pixelCount)
					overlay[y * size.width + x] = 0x00000000;
		}
		
	} // setZoom()
	
	// Updates the image used for rendering
	public void updateOutput() {

		// Check if a read-only pixel array has been set
		if (original == null)
			return;
		
		// Get the default Page of the root level
		Page defaultPage = model.getRootLevel().getDefaultPage();
		
		// Try to copy as much data as possible into the current display buffer
		try {
			// Copies no more than either array holds, so a shorter original leaves the rest of
			// output as it was.
			int count = Math.min(pixelCount, original.length);
    		System.arraycopy(original, 0, output, 0, count);
    	// Fail gracefully if something goes wrong copying the display buffer
    	} catch (Exception e) {
    	}
    	
    	// Draw the region outlines only while the mouse is inside and the viewer is loaded
		if ((viewer.isMouseInside()) && viewer.isLoaded() && enabled) {
			// Outlines go into output, which redraw blends from, so this must run before redraw
			// for them to appear.
			drawLayers(output, defaultPage);
		}
			
	} // updateOutput()
	
    // Composites the image pyramids and copies the result into the main output buffer
	public void redraw() {
				
		// Draw a composite of the two image pyramids
		if (model != null) {
			// output is the first source; everything after this draws into buffer and leaves
			// output untouched.
			blendPixels(output, model.getBaseData(), model.getOverlayData(), buffer);
			
			// Check whether the default region has no parent
			Page defaultPage = model.getRootLevel().getDefaultPage();
			// Arrow handles appear only while the default page is the level's top page.
			if (defaultPage.getParent() == null) {
				
				// Draw the handles only while the mouse is inside and the viewer is loaded
				if ((viewer.isMouseInside()) && viewer.isLoaded() && enabled) {
					drawHandles(buffer);
				}
				
			}
		}
		
		// Draw the on-screen controls into the output image
		drawOverlay(buffer);

		// Skip the border lines when they are hidden
		if (!bordersHidden) {
    		
			// Draw the two diagonal lines across the image
			drawLine(buffer, 0, 0, width, height, 0x00ff0000, true);
			// The second pass over the same diagonal recolours only its centre pixels, over the
			// red fringe drawn just before.
			drawLine(buffer, 0, 0, width, height, 0x00ff8800, false);
			drawLine(buffer, width, 0, 0, height, 0x00ff0000, true);
			drawLine(buffer, width, 0, 0, height, 0x00ff8800, false);			
			
		}
		
		// Give viewer subclass the opportunity to do additional processing after rendering
		afterRender();

		// Copy the composited buffer image into the window
		viewer.deliverPixels(buffer);
		
	} // redraw()

	// Gives subclasses the ability to do extra processing without overriding redraw()
	public void afterRender() {}

	// Changes the cursor (0=hand, 1=wait, 2=default)
	public void setCursorShape(int shape) {
		
		// Adjust the cursor shape according to the given parameter
		switch (shape) {
		// A cursor left null by initCursors leaves the current cursor in place.
		case 0: 
			if (handCursor == null) return;
			viewer.setCursor((Cursor) handCursor);
			break;
		case 1: 
			if (waitCursor == null) return;
			viewer.setCursor((Cursor) waitCursor);
			break;
		case 2: 
			if (defaultCursor == null) return;
			viewer.setCursor((Cursor) defaultCursor);
			break;
		default:
			break;
		}
				
	} // setCursorShape()
	
	// Draws the on-screen controls into the given pixel buffer
	private void drawOverlay(int[] buffer) {

		// Make sure a valid overlay image has been loaded
		if (overlay == null)
			return;
		
		// Get the width and height of the image overlay
        int w = size.width;
        // In the start offset below, >> binds looser than +, so it halves the whole sum: width
        // 200, height 120 and an overlay 100 wide give (100 + 80 * 400) >> 1 = 16050, row 80,
        // column 50.
        int h = size.height;
        
        // Only draw the overlay when it is enabled
        if (!centered)
        	return;

		// Center the overlay horizontally, 40 rows above the bottom edge
		int x0 = width - size.width + (height - 32 - 8) * 2 * width >> 1;

        // Copy the overlay image to the canvas
		for (int n = 0, y = 0; y < h; y++)
			for (int x = 0; x < w; x++, n++)
				if (x0 + x + y * width < pixelCount)
					buffer[x0 + x + y * width] = overlay[n];

	} // drawOverlay()
	
	// Performs a transparent blending of the base and overlay images
	private void blendPixels(int[] src1, int[] src2, int[] alpha, int[] dest) {
		
		// Copy pixels from the first image into the output array
		if (alpha == null) {
			// With no alpha image, the output passes through unblended.
			System.arraycopy(src1, 0, dest, 0, pixelCount);
			return;
		}
		
		// t is halved to 0..127 so that the red field times at most 128 (0xff0000 * 128) still
		// fits in an int. Weights t and 128 - t sum to 128, undone by >> 7; alpha 0xff gives t
		// 127, so red 0xff over black becomes 0xff * 127 >> 7 = 0xfd.
		for (int i = 0; i < pixelCount; i++) {
			
			// Scale the low byte of the alpha value to the range 0..127
			int t = (alpha[i] & 0x000000ff) >> 1;
			
			int r = (src1[i] & 0x00ff0000) * t;
			int g = (src1[i] & 0x0000ff00) * t;
			int b = (src1[i] & 0x000000ff) * t;

			// Without a second image the background color takes its place
			int second = (src2 == null) ? model.getBackgroundColor() : src2[i];
			int r2 = (second & 0x00ff0000) * (128 - t);
			int g2 = (second & 0x0000ff00) * (128 - t);
			int b2 = (second & 0x000000ff) * (128 - t);
			
			// Each channel is shifted before it is masked, so bits that fall below the field are
			// cut off instead of carried into the next channel.
			dest[i] = ((r >> 7) + (r2 >> 7) & 0x00ff0000) | ((g >> 7) + (g2 >> 7) & 0x0000ff00)
					| ((b >> 7) + (b2 >> 7) & 0x000000ff);
			
		} // for
		
	} // blendPixels()
	
	/**
	 * Outlines the enabled children of the default page in their stroke colour, then the active
	 * page in its fill colour with neighbour blending.
	 */
	private void drawLayers(int[] buffer, Page defaultPage) {
		
		// Get a reference to the currently active Page
		Page activePage = model.getRootLevel().getCurrentPage();
		
		Vector children = defaultPage.getChildren();
		for (int i = 0; i < defaultPage.getChildren().size(); i++) {
			Page candidate = ((Page) children.elementAt(i));
			// The active child is skipped here so that it is outlined only once, in its fill
			// colour below.
			if ((candidate != activePage) && (candidate.isEnabled()))
				drawOutline(buffer, candidate.cornerAx, candidate.cornerAy, candidate.cornerBx, candidate.cornerBy, candidate.cornerCx, 
						candidate.cornerCy, candidate.cornerDx, candidate.cornerDy, candidate.getStrokeColor(), false);
		}
		
		if (activePage == null)
			return;
		
		// Outline the active Page unless it is the default one
		if (activePage != model.getRootLevel().getDefaultPage()) {
			if (activePage.isVisible())
				drawOutline(buffer, activePage.cornerAx, activePage.cornerAy, activePage.cornerBx, activePage.cornerBy, activePage.cornerCx, 
						activePage.cornerCy, activePage.cornerDx, activePage.cornerDy, activePage.getFillColor(), true);
			return;
		}
		
		// The default Page is active: outline the whole view if it has a parent
		if (activePage.getParent() == null)
			return;
		// Reached only when the default page is active and has a parent; its frame is the image
		// border itself.
		if (activePage.isVisible())
			drawOutline(buffer, 0, 0, width - 1, 0, width - 1, height - 1, 0, height - 1, activePage.getFillColor(), true);
				
	} // drawLayers()
	
	/**
	 * The casts truncate toward zero; the corners are joined A, B, C, D and back to A.
	 */
	private void drawOutline(int[] buffer, float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy, int stroke, boolean fill) {
		
		// Convert coordinates to pixel space
        int iax = (int) ax;
        int iay = (int) ay;
        int ibx = (int) bx;
        int iby = (int) by;
        int icx = (int) cx;
        int icy = (int) cy;
        int idx = (int) dx;
        int idy = (int) dy;
        
        // Draw the four edges of the outline
        drawLine(buffer, iax, iay, ibx, iby, stroke, fill);
        drawLine(buffer, ibx, iby, icx, icy, stroke, fill);
        drawLine(buffer, icx, icy, idx, idy, stroke, fill);
        drawLine(buffer, idx, idy, iax, iay, stroke, fill);
        
	} // drawOutline()
	
	// Draws a line between two coordinates using 16.16 fixed-point stepping
	private void drawLine(int[] buffer, int x0, int y0, int x1, int y1, int color, boolean antiLine) {
		
		// Reject if the original pixel buffer has not yet been set
		if (original == null)
			return;
		
		// Calculate differentials
		int dx = x1 - x0;
		int dy = y1 - y0;
		
		// Convert integer coordinates to fixed-point format
		int fx0 = x0 << 16;
		// Coordinates beyond ±32767 overflow the 16.16 shift.
		int fy0 = y0 << 16;
		int fx1 = x1 << 16;
		int fy1 = y1 << 16;
		
	    // One branch per octant: each loop steps one pixel along the longer axis and adds the
	    // 16.16 slope to the other. dx 10 and dy 4 give (4 << 16) / 10 = 26214, about 0.4 pixel
	    // per step. The end point is never plotted, and a zero-length line plots nothing.
	    if( dx > 0 )
	    {
	        if( dy > 0 )
	        {
	            if( dx > dy )
	            {
	                for( int m = ( dy << 16 ) / dx, x = fx0, y = fy0; x < fx1; x += 0x10000 )
	                {
	                	plotPixel(buffer, x, y, color, antiLine);
	                    y += m;
	                }
	            }
	            else
	            {
	            	for( int w = ( dx << 16 ) / dy, x = fx0, y = fy0; y < fy1; y += 0x10000 )
	                {
	                	plotPixel(buffer, x, y, color, antiLine);
	                    x += w;
	                }
	            }
	        }
	        else
	        if( dy == 0 )
	        {
	        	for( int x = fx0, y = fy0; x < fx1; x += 0x10000 )
	            {
	        		plotPixel(buffer, x, y, color, antiLine);
	            }
	        }
	        else
	        if( dx > -( dy ) )
	        {
	            for( int w = ( dy << 16 ) / dx, x = fx0, y = fy0; x < fx1; x += 0x10000 )
	            {
	            	plotPixel(buffer, x, y, color, antiLine);
	                y += w;
	            }
	        }
	        else
	        {
	            for( int w = -( dx << 16 ) / dy, x = fx0, y = fy0; y > fy1; y -= 0x10000 )
	            {
	            	plotPixel(buffer, x, y, color, antiLine);
	                x += w;
	            }
	        }
	    }
	    else
	    if( dy > 0 )
	    {
	        if( dx == 0 )
	        {
	        	for( int x = fx0, y = fy0; y < fy1; y += 0x10000 )
	            {
	        		plotPixel(buffer, x, y, color, antiLine);
	            }
	        }
	        else
	        if( -dx > dy )
	        {
	        	for( int w = -( dy << 16 ) / dx, x = fx0, y = fy0; x > fx1; x -= 0x10000 )
	            {
	            	plotPixel(buffer, x, y, color, antiLine);
	                y += w;
	            }
	        }
	        else
	        {
	        	for( int w = ( dx << 16 ) / dy, x = fx0, y = fy0; y < fy1; y += 0x10000 )
	            {
	            	plotPixel(buffer, x, y, color, antiLine);
	                x += w;
	            }
	        }
	    }
	    else
	    if( dx == 0 )
	    {
	    	for( int x = fx0, y = fy0; y > fy1; y -= 0x10000 )
	        {
	    		plotPixel(buffer, x, y, color, antiLine);
	        }
	    }
	    else
	    if( dy == 0 )
	    {
	    	for( int x = fx0, y = fy0; x > fx1; x -= 0x10000 )
	        {
	    		plotPixel(buffer, x, y, color, antiLine);
	        }
	    }
	    else
	    if( -dx > -dy )
	    {
	        for( int w = -( dy << 16 ) / dx, x = fx0, y = fy0; x > fx1; x -= 0x10000 )
	        {
	        	plotPixel(buffer, x, y, color, antiLine);
	            y += w;
	        }
	    }
	    else
	    {
	        for( int w = -( dx << 16 ) / dy, x = fx0, y = fy0; y > fy1; y -= 0x10000 )
	        {
	        	plotPixel(buffer, x, y, color, antiLine);
	            x += w;
	        }
	    }
	    
	} // drawLine()
	
	// Draws and blends the given pixel into the canvas
	private void plotPixel(int[] buffer, int x, int y, int color, boolean antiLine) {
		
		// Convert the fixed-point coordinates to integer format
		int x0 = x >> 16;
		// The arithmetic shift floors, so slightly negative coordinates map to -1 and fail the
		// bounds checks below.
		int y0 = y >> 16;
		
		// Compute the pixel index
		int index = x0 + y0 * width;
		
		// Blend the four neighbouring pixels for a thicker line
		if (antiLine && (x0 >= 1) && (y0 >= 1) && (x0 < width - 1) && (y0 < height - 1)) {
			// Neighbours are touched only one pixel inside the border, so index ± 1 and index ±
			// width stay in the same row and inside the array. Masking with 0x00fefefe before >> 1
			// halves each channel without a low bit spilling into the channel below.
			buffer[index + 1] = ((original[index + 1] & 0x00fefefe) >> 1) + ((color & 0x00fefefe) >> 1);
			buffer[index - 1] = ((original[index - 1] & 0x00fefefe) >> 1) + ((color & 0x00fefefe) >> 1);
			buffer[index + width] = ((original[index + width] & 0x00fefefe) >> 1) + ((color & 0x00fefefe) >> 1);
			buffer[index - width] = ((original[index - width] & 0x00fefefe) >> 1) + ((color & 0x00fefefe) >> 1);
		}

		// Plot the pixel if it falls within the display area
		if (x0 >= 0 && y0 >= 0 && x0 < width && y0 < height) {
			buffer[index] = ((original[index] & 0x00fefefe) >> 1) + ((color & 0x00fefefe) >> 1);
			// Every blend reads original, not buffer, so plotting a pixel again gives the same
			// value instead of deepening it. The centre ends as a quarter original and three
			// quarters colour: original 0 and colour 0xff0000 give 0x7f0000, then (0x7e0000 >> 1)
			// + 0x7f0000 = 0xbe0000.
			buffer[index] = (((((original[index] & 0x00fefefe) >> 1) 
					+ ((color & 0x00fefefe) >> 1)) & 0x00fefefe) >> 1) + ((color & 0x00fefefe) >> 1);
		}
			
	} // plotPixel()
	
	// Draws the visual interaction cues onto the given pixel buffer
	private void drawHandles(int[] buffer) {
		
		// Get a reference to the root level
		Level defaultRegion = model.getRootLevel();
		
		// Get the index of the active handle
		int active = defaultRegion.getSelectedArrow();
		int colorA;
		
		// Arrows 0 to 3 are drawn only when they have a URL and a hit area; the selected one takes
		// the level colour, the others its shadow colour.
		for (int i = 0; i < 4; i++) {
			if (defaultRegion.getUrl(i) != null) {
				colorA = (active == i) ? defaultRegion.getColor() : defaultRegion.getShadowColor();
				if (defaultRegion.getHitArea(i) != null) drawPolygon(buffer, defaultRegion.getHitArea(i), colorA);
			}
		}
		
	} // drawHandles()
	
	// Draws control point outlines onto the given pixel buffer
	private void drawPolygon(int[] buffer, Polygon polygon, int color) {
		
		// Get an array of vertices
		int[] xvals = polygon.xpoints;
		// Only the first three vertices are read, so the hit area is drawn as a triangle and must
		// hold at least three points.
		int[] yvals = polygon.ypoints;
		
		// Draw the outline first with neighbour blending, then without
		drawLine(buffer, xvals[0], yvals[0], xvals[1], yvals[1], color, true);
		drawLine(buffer, xvals[1], yvals[1], xvals[2], yvals[2], color, true);
		drawLine(buffer, xvals[2], yvals[2], xvals[0], yvals[0], color, true);
		drawLine(buffer, xvals[0], yvals[0], xvals[1], yvals[1], color, false);
		drawLine(buffer, xvals[1], yvals[1], xvals[2], yvals[2], color, false);
		drawLine(buffer, xvals[2], yvals[2], xvals[0], yvals[0], color, false);
		
	} // drawPolygon()
	
	// Initializes the AWT cursors
	private void initCursors() {

		// Create the cursor shapes
		try {
			// If this lookup throws, all three cursors stay null and setCursorShape changes
			// nothing.
			Class.forName(Renderer.decryptString("R8('#Y.*hNM+-)\177"));
			defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
			handCursor = new Cursor(Cursor.HAND_CURSOR);
			waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		} catch (Exception e) {
			System.out.println(Renderer.decryptString("v6~%xJ*14-K,.6bJ-"));
			defaultCursor = null;
			handCursor = null; 
			waitCursor = null;
		}

	} // initCursors()
	
	// Simple string decoding function
    private static String decryptString(String string) {
  	  
  	  // Each character is XORed with a key that repeats every five positions, so applying this
  	  // twice restores the input. The do loop reads array[0] before testing the length, so an
  	  // empty string throws ArrayIndexOutOfBoundsException.
  	  char[] array = string.toCharArray();
  	  int i = 0;
  	  do {
  		  array[i] ^= (char) (((i % 5 == 0) ? '8' : 0) ^
  			  ((i % 5 == 1) ? 'Y' : 0) ^
  			  ((i % 5 == 2) ? '^' : 0) ^
  			  ((i % 5 == 3) ? 'F' : 0) ^
  			  ((i % 5 == 4) ? 0x0d : 0));
  		  i++;
  	  } while (i < array.length);
  		  
  	  return new String(array);
  	  
    } // decryptString()

} // Renderer
