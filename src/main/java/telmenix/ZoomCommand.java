package telmenix;

// Command that loads a new scene and queues its current tile
class ZoomCommand implements Command {
			
	private String name;
	private int x1;
	private int y1;
	
	// Constructor
	public ZoomCommand(String theName, int theX) {
		name = theName;
		x1 = theX;
		y1 = 0;
	} // ZoomCommand()
	
	// Constructor
	public ZoomCommand(String theName, int theX, int theY) {
		name = theName;
		x1 = theX;
		y1 = theY;
	} // ZoomCommand()
												
	// Resets the driver object and sets a new startup image
	public void apply(TelmeNix app) {

		TileManager driverObject = new TileManager(app);
		driverObject.loadFrom(name);
		
		// Replace the scene model with the new driver object
		app.setScene(driverObject);
		
		// Add the new startup image's current tile to the task list
		app.getTransition().render(driverObject.getCurrentTile(), x1, y1);
		
		// Run the garbage collector
		System.gc();

	} // apply()

} // ZoomCommand
