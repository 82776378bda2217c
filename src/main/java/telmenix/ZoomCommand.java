package telmenix;

// Command that loads a new scene and queues its current tile
class ZoomCommand implements Command {
			
	private String name;
	private int style;
	private int direction;
	
	// Constructor
	public ZoomCommand(String theName, int theStyle) {
		name = theName;
		style = theStyle;
		direction = 0;
	} // ZoomCommand()
	
	// Constructor
	public ZoomCommand(String theName, int theStyle, int theDirection) {
		name = theName;
		style = theStyle;
		direction = theDirection;
	} // ZoomCommand()
												
	// Loads the new index and shows its current tile
	public void apply(TelmeNix app) {

		TileManager scene = new TileManager(app);
		scene.loadFrom(name);
		
		// Replace the scene model with the new one
		app.setScene(scene);
		
		// Add the new startup image's current tile to the task list
		app.getTransition().render(scene.getCurrentTile(), style, direction);
		
		// Run the garbage collector
		System.gc();

	} // apply()

} // ZoomCommand
