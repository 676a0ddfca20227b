package unnamed;

/**
 * @class ScreenHandler
 * @desc Abstract class for handling an individual screen.
 */
public abstract class ScreenHandler {

	//// the screen object that this handler will manage
	protected BaseScreen screen;

	//// used to keep track of the screen that this handler is manageing
	protected int state = -1;

	/**
	 * @desc Called when this screen controller is used to display the screen.
	 */
	public abstract void show(int id);

	/**
	 * @desc Called when this screen controller is used to either make this screen active or inactive.
	 */
	public abstract void setActive(boolean isActive);

	/**
	 * @desc Return the screen object in order to display.
	 */
	public final BaseScreen getScreen() {
		return screen;
	}

	/**
	 * @desc Return the ID of the screen that is being displayed by this screen handler.
	 */
	public final int getScreenId() {
		return state;
	}

	/**
	 * @desc Set the base screen object that this handler manages.
	 */
	public final void setScreen(BaseScreen screen) {
		this.screen = screen;
	}

}
