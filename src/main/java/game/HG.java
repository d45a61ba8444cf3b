/*
 * Runs the MIDlet's single main-loop thread. Each frame it picks a system state from shared static
 * fields, checking in priority order: user message, loading thread, splash, pause, fade,
 * more-games screen, menu stack, otherwise the game. It then advances timers, updates that state
 * and repaints the canvas. Commands are ints whose bits under mask 0xF000 select a target and
 * whose low twelve bits carry a value; handleCommand routes them to loading, state change, menu
 * set or push, the more-games screen, system actions or Game. Key and paint callbacks dispatch on
 * the same systemState the loop sets. Settings are a byte array backed by record 0 and loaded
 * lazily.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.KeyInput;
import unnamed.KeyNames;
import unnamed.LoadingCanvas;
import unnamed.Menu;
import unnamed.MoreGames;
import unnamed.Prefs;
import unnamed.ScreenUtils;
import unnamed.SoundManager;
import unnamed.Display2;

public final class HG
extends MIDlet
implements Runnable
{
    /**
     * Set by the constructor so static code can reach the running MIDlet.
     */
    public static HG instance = null;
    
    // system states
    private static final int STATE_GAME		= 0;
	private static final int STATE_MENU		= 1;
	private static final int STATE_PAUSE		= 2;
	private static final int STATE_TRANSITION	= 3;
	private static final int STATE_EXIT		= 4;
	private static final int STATE_LOAD_APP	= 5;
	private static final int STATE_GAME_SETUP	= 6;
	private static final int STATE_WARNING	= 7;
	private static final int STATE_SPLASH_SCREEN	= 8;
	private static final int STATE_USER_MESSAGE	= 9;
	private static final int STATE_MORE_GAMES		= 10;
	private static final int STATE_LOADING_CANVAS	= 11;
    
    /**
     * A command ORs one of these targets with a 12-bit value; for example CMD_TARGET_STATE | 2 is
     * 0x3002, which handleCommand splits into target 0x3000 and cmd 2.
     */
    public static final int CMD_TARGET_SYSTEM			= 1 << 12;
	public static final int CMD_TARGET_LOADING			= 2 << 12;
	public static final int CMD_TARGET_STATE			= 3 << 12;
	public static final int CMD_TARGET_SET_MENU			= 4 << 12;
	public static final int CMD_TARGET_PUSH_MENU		= 5 << 12;
	public static final int CMD_TARGET_MOREGAMES		= 6 << 12;
	
	/**
	 * 6145 is 0x1801, so its target bits select CMD_TARGET_SYSTEM and handleCommand matches it in
	 * the system switch.
	 */
	public static final int CMD_AFTER_APP_LOADING			= 6145;

	// transition
	public static final int SCREEN_FADE_DISABLED	= 0;
	/**
	 * fadeMode is also the step added to fadeProgress each transition frame: +1 counts up during
	 * fade-out and -1 counts down during fade-in.
	 */
	public static final int SCREEN_FADE_IN		= -1;
	public static final int SCREEN_FADE_OUT		= 1;

	// game timer, advanced every frame while not paused
	public static int NOW			= 0;

	// the canvas
	private static Canvas canvas;

	// last error that was encountered
	private static Throwable lastError;

	// currently running loading thread (used for loading resources)
	private static LoadingThread loadingThread;

	// application flags
	private static boolean running;
	private static boolean paused;
	
	// main system state
	public static int systemState;
	// game state
	private static int state;

	// used during splash screen
	private static Image splash;
	/**
	 * Milliseconds counted down by 30 per STATE_GAME frame; at zero, timeoutCommand is dispatched.
	 * A nonzero value means a timeout is pending, so registerTimeout refuses another.
	 */
	private static int timeout;
	private static int timeoutCommand;
	
	// menu
	private static byte fadeMode = SCREEN_FADE_DISABLED;
	/**
	 * fadeCommand and fadeParam are dispatched once, when the fade-out completes or is skipped
	 * with key 0. fadeFrom is passed to Game.loadProgress for the duration in frames and to
	 * Game.paintBorder.
	 */
	private static int fadeCommand = -1;
	private static int fadeParam = -1;
	private static int fadeFrom = 0;
	private static int fadeProgress = 0;
	private static int fadeDuration = 0;
	
	/**
	 * Entries 0..menuTop are live, and menuTop is the active menu. menuBottom is the lowest entry
	 * drawn, found by walking down from the top past disabled menus until an enabled one or index
	 * 0 is reached.
	 */
	private static Menu[] menuStack = new Menu[2];
	private static byte menuBottom = -1;
	private static byte menuTop = -1;
	
	// dynamically loaded resources
	public static boolean baseResourcesAvailable;

	// cheat code
	public static long cheatCode;
    
    private static String[] userMessageLines = null;
	private static int userMessageId = -1;
	private static boolean userMessageCancelable = false;
	private static boolean userMessageSticky = false;
	
	/**
	 * Number of option bytes persisted; writeOptions stores this count as a leading byte followed
	 * by that many bytes of options.
	 */
	private static final byte PACK_LEN = 1 + 8;
	
	/** Settings stored in the record store. */
	private static byte[] options = null;
	/**
	 * Snapshot from backupOptions that CMD_MENU_CANCEL_SETTINGS copies back; both cancel and save
	 * set it to null afterwards.
	 */
	private static byte[] optionsBackup = null;
	
	/**
	 * Loads record 0 lazily on first access. The buffer is never shorter than PACK_LEN, so indices
	 * 0..8 stay valid even if the stored length byte is smaller. A missing or unreadable record
	 * falls back to ScreenUtils.createDefaultOptions().
	 */
	public static byte getOption(int idx)
	{
		if (options == null)
		{
			if (Prefs.recordExists(0))
			{
				try
				{
					DataInputStream dis = Prefs.openRecordInput(0);
					byte len = dis.readByte();
					
					// For example, a stored length of 5 gives a 9-byte buffer whose bytes 5..8
					// stay zero; a length of 12 gives a 12-byte buffer.
					options = new byte[len < PACK_LEN ? PACK_LEN : len];
					
					dis.read(options, 0, len);
				}
				catch (Throwable t)
				{
					HG.handleError(t, "getOption(" + idx + ")#read from RS");
					// Drops any partly filled buffer so the default fallback below is used.
					options = null;
				}
			}
			
			if (options == null)
			{
				options = ScreenUtils.createDefaultOptions();
			}
		}
		
		return options[idx];
	}
	
	public static void setOption(int idx, int val)
	{
		if (options == null)
		{
			// Forces the lazy load so the write below never hits a null array; the returned value
			// is discarded.
			getOption(idx);
		}
		
		// Only the low byte is kept; for example, 300 is stored as 44.
		options[idx] = (byte) val;
	}
	
	public static void writeOptions()
	{
		try
		{
			// Overwrites record 0 with the same length-prefixed layout that getOption reads back.
			// Any failure is swallowed, so settings may simply not persist.
			DataOutputStream dos = Prefs.openRecordOutput(0);
			
			dos.write(PACK_LEN);
			dos.write(options, 0, PACK_LEN);
			Prefs.closeRecords();
		}
		catch(Throwable t)
		{
			// errors are ignored
		}
	}
	
	/**
	 * Precondition: options must already be loaded, since it is copied directly. The backup array
	 * is allocated once and reused on later calls.
	 */
	public static void backupOptions()
	{
		if (optionsBackup == null)
		{
			optionsBackup = new byte[PACK_LEN];
		}
		
		System.arraycopy(options, 0, optionsBackup, 0, options.length);
	}
	
	// loading canvas
	private LoadingCanvas loadingCanvas;
	
	// load step finished
	public static boolean loadEnd;
	
	// times (in milliseconds)
	private long now = System.currentTimeMillis(), 	last = System.currentTimeMillis();
	private long frameStart = 0;
	public final long FRAME_TIME = 70;
    
    // various commands
	public static final int CMD_MENU_REFRESH			= CMD_TARGET_SYSTEM | 5;
	
	/**
	 * For example, CMD_EXIT is 0x1004: system target with value 4.
	 */
	private static final int CMD_MENU_SAVE				= CMD_TARGET_SYSTEM | 2;
	private static final int CMD_MENU_CANCEL_SETTINGS	= CMD_TARGET_SYSTEM | 3;
	
	private static final int CMD_EXIT					= CMD_TARGET_SYSTEM | 4;
    
    public HG()
    {
        instance = this;
    }

    protected final void startApp()
    {
        // startApp can be called again after pauseApp; the running guard ensures the reset below
        // and the loop thread happen only once.
        if(running)
        {
            return;
        }
        running = true;
        
        // All static state is reset before the loop thread starts, since that thread reads it on
        // its first frame.
        baseResourcesAvailable = false;
		
		NOW = 0;
		canvas = null;
		lastError = null;
		
		loadingThread = null;
		paused = false;
		systemState = -1;
		state = -1;
		splash = null;
		timeout = 0;
		timeoutCommand = -1;
		fadeMode = SCREEN_FADE_DISABLED;
		fadeCommand = -1;
		fadeFrom = 0;
		fadeProgress = 0;
		fadeDuration = 0;
 
		menuStack = new Menu[2]; 
		menuBottom = -1;
		menuTop = -1;
		cheatCode = 0;
 
		try
		{
			// The canvas is created reflectively by class name, and Display2's dimensions are
			// taken from it; on failure the app asks to be destroyed.
			canvas = (Canvas) Class.forName("y").newInstance();
			
			Display2.height = canvas.getHeight();
			Display2.width = canvas.getWidth();
		}
		catch (Exception e)
		{
			destroyApp(true);
		}
        
        // initialize and show loading canvas
        loadingCanvas = new LoadingCanvas(this);
        // The main canvas becomes current only after run() sees LoadingCanvas.finished in
        // STATE_LOADING_CANVAS.
        Display.getDisplay(this).setCurrent(loadingCanvas);
        
        // set state to LOADING_CANVAS; main loading will be initialized after LoadingCanvas is finished
        systemState = STATE_LOADING_CANVAS;
        
        // start the main loop
        (new Thread(this)).start();
    }
    
    protected final void destroyApp(boolean unconditional)
    {
        // Clearing running ends run()'s loop at its next check.
        running = false;
        notifyDestroyed();
    }

    public final void pauseApp()
    {
		HG.setPause(true);
    }

    /**
     * Only lifts the pause when Game.menuOpen is set; otherwise the pause screen stays until the
     * player presses key 1.
     */
    public final void resumeApp()
    {
        if (Game.menuOpen)
		{
			HG.setPause(false);
		}
    }

    public static void setPause(boolean enable)
    {
		// Pause requests are dropped until LoadingThread mode 0 sets baseResourcesAvailable.
		if (!baseResourcesAvailable)
		{
			return;
		}
		
		if (enable)
		{
			if (!Game.menuOpen)
			{
				// Clearing systemState makes run() re-derive it next frame, where paused with no
				// Game.menuOpen yields STATE_PAUSE.
				systemState = -1;
			}
			
			SoundManager.stopAllSounds();
		}

		if (paused == false && enable == true)
		{
			// systemState can only still be STATE_GAME here when Game.menuOpen is set, because
			// otherwise it was just cleared above.
			if (systemState == STATE_GAME)
			{
				HG.setMenuState(11);
			}
			
			paused = true;
		}
		else if (paused == true && enable == false)
		{
			// run() re-derives systemState next frame because STATE_PAUSE is not one of the states
			// it keeps.
			paused = false;
		}
	}
    
    /**
     * Stores the game state, empties the whole menu stack, and clears systemState so the next
     * frame picks a new one.
     */
    public static void setState(int state)
	{
		HG.state = state;
		
		// refresh stuff
		int i = menuStack.length;
		while (--i >= 0)
		{
			menuStack[i] = null;
		}
		
		menuBottom = -1;
		menuTop = -1;
		
		systemState = -1;
	}
	
    public static int getState()
	{
		return HG.state;
	}
	
	public static final void setMenuState(int menuID)
	{
		setMenuState(menuID, -1, true);
	}
	
	public static final void setMenuState(int menuID, boolean useTransition)
	{
		setMenuState(menuID, -1, useTransition);
	}
	
	public static final void setMenuState(int menuID, int menuParam)
	{
		setMenuState(menuID, menuParam, true);
	}
	
	public static final void setMenuState(int menuID, int menuParam, boolean useTransition)
	{
		// With a menu active, that menu changes state in place; otherwise a new Menu is created
		// and pushed.
		if (menuTop != -1)
		{
			menuStack[menuTop].setState(menuID, menuParam, useTransition);
			KeyInput.latchKeys();
		}
		else
		{
			pushMenu(new Menu(menuID));
		}
	}
	
	public static final void pushMenu(Menu menu)
	{
		// Grows by a single slot when full; for example, length 2 with menuTop 1 becomes length 3.
		if (menuTop + 1 == menuStack.length)
		{
			Menu[] tmp = new Menu[menuStack.length + 1];
			System.arraycopy(menuStack, 0, tmp, 0, menuStack.length);
			menuStack = tmp;
		}
		
		menuStack[++menuTop] = menu;
		menuBottom = menuTop;
		
		// For [enabled, disabled, disabled] with top 2, menuBottom walks 2, 1, 0 and stops at 0.
		// For [disabled, enabled, disabled], it stops at 1.
		while(!menuStack[menuBottom].enabled && menuBottom > 0)
		{
			--menuBottom;
		}
		
		menu.layout();
		KeyInput.latchKeys();
		// Cleared so run() picks STATE_MENU on the next frame.
		systemState = -1;
	}
	
	public static final boolean isMenuActive()
	{
		return menuTop >= 0;
	}
	
	public static final Menu getActiveMenu()
	{
		return menuTop >= 0 ? menuStack[menuTop] : null;
	}
	
	/**
	 * Empties the stack so isMenuActive returns false and paintScreen draws the game scene.
	 */
	public static final void clearMenuStack()
	{
		menuTop = -1;
		for (int i = 0; i < menuStack.length; ++i)
		{
			menuStack[i] = null;
		}
	}
	
	public static final void popMenu()
	{
		if (menuTop >= 0)
		{
			// The popped menu's stateIndex is handed to ScreenUtils before the entry is dropped.
			ScreenUtils.resumeFromCommand(menuStack[menuTop].stateIndex);
			menuStack[menuTop] = null;
			--menuTop;
		}
		
		menuBottom = menuTop;
		// menuBottom > 0 is tested first, so when the stack becomes empty (menuTop -1) no element
		// is read.
		while(menuBottom > 0 && !menuStack[menuBottom].enabled)
		{
			--menuBottom;
		}
		
		if (menuTop >= 0)
		{
			menuStack[menuTop].relayout();
		}
		
		KeyInput.latchKeys();
		
		systemState = -1;
	}
	
    /**
     * Mode 0 is startup: it loads the splash image, sets state 0 and a 3000 ms timeout. If the
     * image fails, splash stays null and run() skips the splash screen. The given command runs
     * once the thread has finished, in STATE_LOAD_APP.
     */
    public static void load(int mode, int commandArg, int command)
    {
        // if we are in the beginning of the game, show the splash screen
		if (mode == 0)
		{
			try
			{
				splash = Image.createImage("/s0.png");
				state = 0;
				timeout = 3000;
			}
			catch (Exception e)
			{
			}
		}

		SoundManager.stopAllSounds();

		loadingThread = new LoadingThread(mode, commandArg, command);
		loadingThread.start();
		systemState = -1;
	}

	/**
	 * Called from the loading thread; paint reads progress via Game.paintLoadingBar, and the yield
	 * lets the main loop run.
	 */
	public static void updateLoadingProgress(int progress)
	{
		if (loadingThread != null)
		{
			loadingThread.progress = progress;
			Thread.yield();
		}
	}

    public static void handleCommand(int command, int commandArg)
    {
        // -1 means no command, as used by unset fades, timeouts and failed loads.
        if (command == -1)
		{
			return;
		}

		// For example, 0x2003 gives target 0x2000 (loading) and cmd 3, which calls load(3,
		// commandArg, -1).
		int target = command & 0xF000;
		int cmd = command & 0x0FFF;

		try
		{
			switch (target)
			{
				case CMD_TARGET_SYSTEM:
					// Switches on the whole command, because the system constants include their
					// target bits.
					switch (command)
					{
						case CMD_AFTER_APP_LOADING:
							splash = null;
							Game.openMainMenu();
							break;

						case CMD_MENU_CANCEL_SETTINGS:
							// Precondition: backupOptions must have run before the settings menu
							// opened, since optionsBackup is copied here.
							System.arraycopy(optionsBackup, 0, options, 0, optionsBackup.length);
							optionsBackup = null;

                            SoundManager.refreshSoundVolumes();
							if (HG.getOption(4) <= 0)
							{
								SoundManager.stopAllSounds();
							}
							
							getActiveMenu().back();
							break;
							
						case CMD_MENU_SAVE: 
							optionsBackup = null;
							SoundManager.refreshSoundVolumes();
							HG.writeOptions();
							
							getActiveMenu().back();
							break;
							
						case CMD_MENU_REFRESH:
							if (menuTop != -1)
							{
								menuStack[menuTop].back();
                                return;
							}
							break;

						case CMD_EXIT:
                            // The loop exits at its next check and then calls destroyApp.
                            running = false;
							break;
					}
					break;

					case CMD_TARGET_LOADING:
						load(cmd, commandArg, -1);
						return;

					case CMD_TARGET_STATE:
						setState(cmd);
						return;

					case CMD_TARGET_SET_MENU:
						setMenuState(cmd, commandArg);
						return;

					case CMD_TARGET_PUSH_MENU:
						Menu menu = new Menu();
						menu.pushState(cmd, commandArg);
						pushMenu(menu);
						return;
					
					case CMD_TARGET_MOREGAMES:
						MoreGames.open(cmd, commandArg);
						return;

					// Reached by target 0 and targets 7..15. If the active menu uses layoutMode 3,
					// it is popped before ScreenUtils and Game see the command.
					default:
						if (isMenuActive())
						{
							if (getActiveMenu().layoutMode == 3)
							{
								popMenu();
							}
							
							ScreenUtils.toggleOption(command);
						}
						
						Game.handleMenuCommand(command, commandArg);
						break;
			}
		}
		catch (Throwable t)
		{
			handleError
			(
				t,
				"HG.handleCommand(0x" +
				Integer.toHexString(command) + ", " +
				commandArg + ")"
			);
		}
    }

    public static boolean handleKeyPress(int keyCode, boolean isVirtualKey, boolean hasRepeated)
    {
        boolean processed = false;
		
		try
		{
			// Routes on the state run() chose this frame; states with no case (load, setup,
			// warning) report the key as unprocessed.
			switch (systemState)
			{
				case STATE_MENU:
					Menu m = menuStack[menuTop];
					processed = m.handleKey(keyCode, isVirtualKey, hasRepeated);
					break;

				case STATE_PAUSE:
					if (keyCode == 1)
					{
						HG.setPause(false);
						processed = true;
					}
					break;

				case STATE_TRANSITION:
					// A non-repeated key 0 skips a transition: during fade-out the pending command
					// runs at once, during fade-in the fade just ends.
					if (keyCode == 0 && hasRepeated == false)
					{
						if (fadeMode == SCREEN_FADE_OUT)
						{
							HG.handleCommand(fadeCommand, fadeParam);
						}

						fadeMode = SCREEN_FADE_DISABLED;
						processed = true;
					}
					break;

				case STATE_GAME:
					processed = Game.handleKeyPress(keyCode, isVirtualKey, hasRepeated);
					break;
					
				case STATE_SPLASH_SCREEN:
					if (keyCode == 0)
					{
						// Drops the 3000 ms set by load(0); run() leaves the splash only once
						// loadEnd is true.
						timeout = 0;
					}
					break;
					
				case STATE_USER_MESSAGE:
					if (keyCode == 0)
					{
						// Key 0 on a cancelable message exits the app; a sticky non-cancelable one
						// is dismissed, and others stay.
						if (HG.userMessageCancelable)
						{
							HG.handleCommand(HG.CMD_EXIT, 0);
						}
						else if (userMessageSticky)
						{
							HG.resetUserMessage();
						}
					}
					break;
					
				case STATE_MORE_GAMES:
					processed = MoreGames.handleKeyPress(keyCode, hasRepeated);
					break;
			}
		}
		catch (Throwable t)
		{
			handleError
			(
				t,
				"HG.handleKeyPress(" +
				keyCode + ", " +
				hasRepeated + ")"
			);
		}

		return processed;
    }

    public static boolean handleKeyRelease(int keyCode)
    {
		boolean processed = false;

		try
		{
			switch (systemState)
			{
				case STATE_GAME:
					processed = Game.handleKeyRelease();
					break;

				case STATE_MORE_GAMES:
					processed = MoreGames.handleKeyRelease(keyCode);
					break;
			}
		}
		catch (Throwable t)
		{
			handleError
			(
				t,
				"HG.handleKeyRelease(" + keyCode + ")"
			);
		}

		return processed;
    }

    public static boolean handlePointerPressed(int x, int y, boolean isVirtualKey, boolean hasRepeated)
    {
		return false;
	}

    public static boolean handlePointerMove(int x, int y, int dx, int dy)
    {
		return false;
	}

    public static void handlePointerReleased(int x, int y)
    {

	}

    public static void handleSizeChanged(int width, int height)
    {
        int oldWidth = Display2.width;
		int oldHeight = Display2.height;
		
		Display2.width = width;
		Display2.height = height;
		
		boolean justChangedRotation = false;
		// A rotation is a swap of the dimensions, for example 240x320 to 320x240; the check below
		// also excludes square sizes.
		if (oldWidth == Display2.height && oldHeight == Display2.width)
		{
			justChangedRotation = true;
		}
		
		if (justChangedRotation)
		{
			if (baseResourcesAvailable)
			{
				if (width != height && oldWidth != oldHeight)
				{
					// 88 and 90 are the orientation messages
					if (userMessageId == 88 ||
                        userMessageId == 90)
					{
						resetUserMessage();
					}
					else if (width > height)
					{
						initUserMessage(88, false, false);
					}
					else
					{
						initUserMessage(90, false, false);
					}
				}
			}
		}
		
		if (getActiveMenu() != null)
		{
			getActiveMenu().relayout();
		}
    }

    public static void handleError(Throwable t, String message)
    {}

    public static void sleep(long millis)
    {
        try
		{
			Thread.sleep(millis);
		}
		catch (Exception e)
		{
		}
    }
    
    /**
     * Returns whether the timeout was registered; it counts down only during STATE_GAME frames.
     */
    public static boolean registerTimeout(int timeoutInMillis, int command)
	{
		if (HG.timeout == 0)
		{
			HG.timeout = timeoutInMillis;
			HG.timeoutCommand = command;
			return true;
		}

		return false;
	}

    public static void fadeScreen(int mode, int command)
	{
		fadeScreen(mode, command, -1);
	}

	public static void fadeScreen(int mode, int command, int commandArg)
	{
		// Starts a fade-out with progress 0 and a duration from Game.loadProgress(mode); the
		// cleared systemState lets run() choose STATE_TRANSITION unless a higher-priority state
		// applies.
		HG.fadeFrom = mode;
		HG.fadeCommand = command;
		HG.fadeParam = commandArg;

		fadeMode = SCREEN_FADE_OUT;

		fadeDuration = Game.loadProgress(fadeFrom);
		fadeProgress = 0;

		systemState = -1;
	}

    public final void run()
    {
        try
		{
			while (running)
			{
				frameStart = System.currentTimeMillis();

				// A user message outranks every other state.
				if (userMessageId != -1)
				{
					systemState = HG.STATE_USER_MESSAGE;
				}
				else if (!(systemState == HG.STATE_GAME ||
						 systemState == HG.STATE_GAME_SETUP ||
						 systemState == HG.STATE_WARNING ||
						 systemState == HG.STATE_LOADING_CANVAS))
				{
					if (loadingThread != null)
					{
						systemState = HG.STATE_LOAD_APP;
					}
					else if (splash != null)
					{
						// The splash ends once loadEnd is true; CMD_AFTER_APP_LOADING then opens
						// the main menu.
						if (loadEnd)
						{
							splash = null;
							state = -1;
							handleCommand(CMD_AFTER_APP_LOADING, 0);
						}
						else
						{
							systemState = HG.STATE_SPLASH_SCREEN;
						}
					}
					else if (paused && !Game.menuOpen)
					{
						systemState = HG.STATE_PAUSE;
					}
					else if (fadeMode != HG.SCREEN_FADE_DISABLED)
					{
						systemState = HG.STATE_TRANSITION;
					}
					else if (MoreGames.isActive())
					{
						systemState = HG.STATE_MORE_GAMES;
						SoundManager.stopAllSounds();
					}
					else if (menuTop != -1)
					{
						systemState = HG.STATE_MENU;
					}
					else
					{
						systemState = HG.STATE_GAME;
					}
				}

				if (!paused)
				{
					// NOW advances a fixed 30 per unpaused frame regardless of elapsed time, while
					// frames are paced to at least 50 ms.
					NOW += 30;
				}

				KeyInput.update();

				switch (systemState)
				{
					case HG.STATE_GAME:
						if (timeout != 0)
						{
							// For example, a 100 ms timeout counts 70, 40, 10, -20 and fires on
							// the fourth game frame.
							timeout -= 30;
							if (timeout <= 0)
							{
								timeout = 0;
								handleCommand(timeoutCommand, 0);
							}
						}

						Game.update();
						break;

					case HG.STATE_MENU:
						if (isMenuActive() && menuTop != -1)
						{
							if (menuTop < menuStack.length)
							{
								menuStack[menuTop].animateScroll();
							}
						}
						break;

					case HG.STATE_PAUSE:
						break;

					case HG.STATE_TRANSITION:
						// The fade-out steps up to fadeDuration, then fires its command and
						// switches to a fade-in at full duration, which steps down to 0 and ends
						// the fade.
						fadeProgress += fadeMode;

						if (fadeMode == SCREEN_FADE_OUT)
						{
							if (fadeProgress < fadeDuration)
							{
								break;
							}
							handleCommand(fadeCommand, fadeParam);
							fadeCommand = -1;

							fadeMode = SCREEN_FADE_IN;
							// For example, with duration 10, progress climbs to 10, the command
							// fires, then it counts from 10 back to 0 and the fade ends.
							fadeProgress = fadeDuration = Game.loadProgress(fadeFrom);
						}
						else if (fadeProgress <= 0)
						{
							fadeMode = SCREEN_FADE_DISABLED;
						}
						break;
						
					case STATE_LOAD_APP:
						if (loadingThread != null)
						{
							// The thread's command may have been replaced by Game.handleCommand, or set to
							// -1 on failure, which handleCommand ignores.
							if (!loadingThread.isAlive())
							{
								// Afterwards systemState stays STATE_LOAD_APP only until the next
								// frame, which re-derives it since loadingThread is now null.
								handleCommand(loadingThread.command, loadingThread.commandArg);
								HG.setPause(false);
								loadingThread = null;
							}
						}
						break;
						
					case STATE_LOADING_CANVAS:
						if (LoadingCanvas.finished)
						{
							loadingCanvas = null; // we won't need it anymore
							// The main canvas takes over, and load(0, ...) starts startup loading
							// with the splash.
							Display.getDisplay(this).setCurrent(canvas);
							HG.load(0, 0, -1);
						}
						break;
				}

				canvas.repaint();
				// serviceRepaints blocks until the pending paint completes, so each frame is drawn
				// before the limiter runs.
				canvas.serviceRepaints();
				
				// frame limiter
				long timeTaken = System.currentTimeMillis() - frameStart;
				// For example, a 20 ms frame sleeps 30 ms; frames over 50 ms are not delayed.
				if (timeTaken < 50)
				{
					Thread.sleep(50 - timeTaken);
				}
			}
		}
		catch (Throwable t)
		{
			// Any throwable ends the loop, and the app is then destroyed.
			t.printStackTrace();
		}

		destroyApp(false);
    }

    public static void paint(Graphics g)
    {
		try
		{
			// Draws for the state run() chose; STATE_SPLASH_SCREEN, STATE_EXIT, STATE_GAME_SETUP
			// and STATE_MORE_GAMES draw nothing here.
			switch (systemState)
			{
				case STATE_GAME:
				case STATE_MENU:
				case STATE_TRANSITION:
				case STATE_WARNING:
					paintScreen(g);
					break;

				case STATE_PAUSE:
					Game.paintPauseScreen(g);
					break;

				case STATE_GAME_SETUP:
				case STATE_EXIT:
				case STATE_MORE_GAMES:
					break;

				case STATE_LOAD_APP:
					if (loadingThread != null)
					{
						Game.paintLoadingBar(g, loadingThread.mode, loadingThread.progress);
					}
					break;
				
				case STATE_SPLASH_SCREEN:
					break;
					
				case STATE_USER_MESSAGE:
					drawUserMessage(g);
					break;
			}
		}
		catch (Throwable t)
		{
			// errors are ignored
		}
    }
    
    public static void paintScreen(Graphics g)
	{
		if (menuTop == -1)
		{
			Game.paintScene(g);
		}
		else
		{
			// draw background
			if (menuStack[HG.menuBottom].enabled)
			{
				ScreenUtils.drawBackground(g, menuStack[HG.menuBottom]);
			}
			else
			{
				Game.paintScene(g);
			}
			
			// draw headers
			for (int i = HG.menuBottom; i <= menuTop; ++i)
			{
				ScreenUtils.drawHeader(g, menuStack[i]);
			}
			
			// draw scroll arrows
			ScreenUtils.drawScrollArrows(g, menuStack[menuTop]);
		}
		
		// fade?
		if (fadeMode != SCREEN_FADE_DISABLED)
		{
			// The fade border is painted over everything else.
			Game.paintBorder(g, fadeFrom, fadeProgress, fadeDuration);
		}
	}
    
    public static Image getSplash()
    {
		return splash;
	}

	public static void initUserMessage(int messageID, boolean thisMessageCancelable, boolean thisMessageSticky)
	{
		// A showing cancelable message is not replaced by a non-cancelable one; for example,
		// requesting non-cancelable 88 while cancelable 5 shows keeps 5 and its flags.
		if (userMessageCancelable)
		{
			if (!thisMessageCancelable)
			{
				messageID = userMessageId;
				thisMessageCancelable = userMessageCancelable;
				thisMessageSticky = userMessageSticky;
			}
		}

		userMessageCancelable = thisMessageCancelable;
		userMessageId = messageID;
		userMessageSticky = thisMessageSticky;

		// Text is wrapped to the screen width minus 5 in the default font.
		userMessageLines = KeyNames.wrapText
		(
		 	KeyNames.getString(messageID),
		 	Font.getDefaultFont(),
		 	Display2.width - 5
		);
		
		// This pause is dropped before base resources load, but the message still shows because
		// run() checks userMessageId first.
		HG.setPause(true);
		systemState = HG.STATE_USER_MESSAGE;
	}

	public static void resetUserMessage()
	{
		userMessageLines = null;
		userMessageId = -1;
		userMessageSticky = false;
		
		// systemState is left as STATE_USER_MESSAGE; run() re-derives it next frame since that
		// state is not one it keeps.
		HG.setPause(false);
	}

	public static void drawUserMessage(Graphics g)
	{
		Display2.clearScreen(g, 0x000000);

		if (userMessageLines != null)
		{
			int fontHeight = Font.getDefaultFont().getHeight();
			// Centers the block vertically; for example, height 320, font 16 and 3 lines give y =
			// (320 - 48) / 2 = 136.
			int y = (Display2.height - (fontHeight * userMessageLines.length)) / 2;
			
			for (int i = 0; i < userMessageLines.length; ++i)
			{
				Display2.drawText
				(
				 	g,
				 	Display2.width / 2,
				 	y,
				 	userMessageLines[i],
				 	-1,
				 	Graphics.TOP | Graphics.HCENTER,
				 	1,
				 	0xFFFFFF,
				 	0
				);
				y += fontHeight;
			}
		}
	}
    
    public static boolean isPaused()
	{
		return paused;
	}
}
