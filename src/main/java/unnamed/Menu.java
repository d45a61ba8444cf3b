/*
 * Builds a scrollable vertical list of MenuItem objects for a numbered state. It lays the list out
 * inside screen insets, tracks a selected item and an eased scroll position, and paints the
 * visible items clipped to a view rectangle. setState resets the fields, feeds that state's
 * STATE_DATA bytes to Side.loadMenu, lets ScreenUtils.buildMenu add items, then calls layout,
 * which computes view bounds, item offsets and the first focus. handleKey moves focus, scrolls or
 * runs commands, while animateScroll moves the drawn position toward scrollPos once per tick.
 * Earlier states can be pushed on a back stack, and the static clip and text-cache fields are
 * shared by every Menu.
 */
package unnamed;

import game.HG;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class Menu
{
	/**
	 * Index into STATE_DATA of the current state, or -1 for none; this is the value pushed on the
	 * back stack and matched by hasStateOfType.
	 */
	public int stateIndex = -1;

	private int stateArg = -1;

	/**
	 * Written here only by back(), from the fourth slot of a popped entry; reset does not clear
	 * it.
	 */
	private Object savedObject = null;

	/**
	 * Read from the first byte of the state data; reset sets it to 1, and mode 4 changes the
	 * insets on short screens.
	 */
	public int layoutMode = -1;

	private String title = null;

	/**
	 * Cached layout of title; setTitle clears it so drawFrame lays the title out again.
	 */
	private int[] titleLines = null;

	public boolean enabled = true;

	/**
	 * Outer insets from the screen edges; layout adds 24 pixels to each one to get the view
	 * rectangle.
	 */
	public int top;

	public int left;

	public int rightMargin;

	public int bottomMargin;

	/**
	 * Sum of all item heights, recomputed by updateItemOffsets.
	 */
	private int contentHeight;

	private int viewTop;

	public int viewLeft;

	public int viewRight;

	private int viewBottom;

	public int viewWidth;

	private int viewHeight;

	// entries are {stateIndex, stateArg, selectedIndex, savedObject}
	private Stack backStack = null;

	/**
	 * While leftCommand is -1, the left soft key falls back to activating the selected item.
	 */
	public int leftCommandType;

	public int leftCommand;

	public int leftCommandArg;

	public int rightCommandType;

	public int rightCommand;

	public int rightCommandArg;

	/**
	 * When not -1, key 6 sends it to HG.handleCommand instead of activating the selected item.
	 */
	private int bottomCommand;

	private int selectedIndex;

	/**
	 * Content coordinate that should sit at the vertical middle of the view; kept within
	 * viewHeight/2 and contentHeight - viewHeight/2.
	 */
	private int scrollPos;

	/**
	 * The position actually drawn by paint; animateScroll moves it toward scrollPos.
	 */
	private int targetScrollPos;

	/**
	 * When non-zero, animateScroll moves the drawn position by it directly and keeps 8/10 of it
	 * each tick.
	 */
	private int scrollVelocity;

	private int itemCount;

	private MenuItem[] items;

	/**
	 * Holds itemCount + 1 entries: entry k is the top of item k in content coordinates, and the
	 * last entry is contentHeight, so entry k + 1 is the bottom of item k.
	 */
	private int[] itemOffsets;

	/**
	 * Makes repeated layout calls do nothing until reset or relayout clears it.
	 */
	private boolean laidOut;

	/**
	 * Set by paint for the item being drawn and read by the draw helpers; being static, they are
	 * shared by all menus.
	 */
	public static int clipLeft;

	public static int clipTop;

	public static int clipMidY;

	public static int clipWidth;

	public static int clipHeight;

	public boolean canScrollDown;

	public boolean canScrollUp;

	/**
	 * True while the drawn position still differs from scrollPos; drawText skips its cache
	 * meanwhile.
	 */
	private boolean animating;

	/**
	 * One text-layout cache shared by all menus; focus, scroll and state changes clear
	 * layoutCached so the next cached drawText lays the text out again.
	 */
	private static int[] cachedLines = null;

	private static boolean layoutCached = false;

	private static byte[][] STATE_DATA = 
		{
			new byte[]
			{
				4, 5, 1, 4, 0, 0, 0, 53,
				101, 6, 0, 0, 0, 0, 0, 0, 64, 1, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 51, 0, 0, 64, 2, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 76, 0, 0, 64, 3, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 38, 0, 0, 64, 4, 0, 0, 0, 0,
			},
			new byte[]
			{
				4, 2, 1, 4, 0, 0, 0, 0,
				110, 6, 0, 0, 0, 54, 0, 0, 0, 4, 0, 0, 0, 4,
			},
			new byte[]
			{
				4, 2, 1, 4, 0, 0, 0, 51,
				110, 6, 0, 0, 0, 52, 0, 0, 0, 4, 0, 0, 0, 4,
			},
			new byte[]
			{
				4, 12, 1, 4, 0, 0, 0, 76,
				105, 6, 0, 0, 0, 41, 0, 0, 0, 1, 0, 0, 0, 1,
				110, 6, 0, 0, 0, 77, 0, 0, 0, 4, 0, 0, 0, 4,
				109, 4, 0, 0, 0, 20,
				105, 6, 0, 0, 0, 41, 0, 0, 0, 2, 0, 0, 0, 1,
				110, 6, 0, 0, 0, 78, 0, 0, 0, 4, 0, 0, 0, 4,
				109, 4, 0, 0, 0, 20,
				105, 6, 0, 0, 0, 41, 0, 0, 0, 0, 0, 0, 0, 1,
				110, 6, 0, 0, 0, 79, 0, 0, 0, 4, 0, 0, 0, 4,
				109, 4, 0, 0, 0, 20,
				105, 6, 0, 0, 0, 41, 0, 0, 0, 3, 0, 0, 0, 1,
				110, 6, 0, 0, 0, 80, 0, 0, 0, 4, 0, 0, 0, 4,
			},
			
			new byte[]
			{
				4, 11, 1, 4, 0, 0, 0, 38,
				110, 6, 0, 0, 0, 46, 0, 0, 0, 4, 0, 0, 0, 4,
				109, 4, 0, 0, 0, 20,
				107, 6, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 4,
				107, 6, 0, 0, 0, 5, 0, 0, 0, 2, 0, 0, 0, 4,
				107, 6, 0, 0, 0, 3, 0, 0, 0, 3, 0, 0, 0, 4,
				107, 6, 0, 0, 0, 4, 0, 0, 0, 4, 0, 0, 0, 4,
				107, 6, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 4,
				107, 6, 0, 0, 0, 12, 0, 0, 0, 5, 0, 0, 0, 4,
				107, 6, 0, 0, 0, 13, 0, 0, 0, 6, 0, 0, 0, 4,
				107, 6, 0, 0, 0, 24, 0, 0, 0, 7, 0, 0, 0, 4,
			},
			
			new byte[]
			{
				0, 3, 1, 4, 0, 0, 0, 61,
				110, 6, 0, 0, 0, 87, 0, 0, 0, 4, 0, 0, 0, 4,
				110, 6, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 4,
			},
			
			new byte[]
			{
				0, 7, 101, 6, 0, 0, 0, 62, 0, 0, 0, 4, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 63, 0, 0, 0, 4, 0, 0, 0, 1,
				101, 6, 0, 0, 0, 55, 0, 0, 64, 9, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 69, 0, 0, 64, 14, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 53, 0, 0, 64, 0, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 61, 0, 0, 64, 5, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 49, 0, 0, 80, 17, 0, 0, 0, 0
			},
			new byte[]
			{
				3, 3, 110, 6, 0, 0, 0, 37, 0, 0, 0, 1, 0, 0, 0, 3,
				2, 6, 0, 0, 0, 1, 0, 0, 0, 3, 0, 0, 0, 0,
				3, 6, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0
			},
			new byte[] {
				3, 3, 110, 6, 0, 0, 0, 37, 0, 0, 0, 1, 0, 0, 0, 3,
				2, 6, 0, 0, 0, 1, 0, 0, 0, 3, 0, 0, 0, 1,
				3, 6, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 1
			},
			new byte[]
			{
				0, 2, 1, 4, 0, 0, 0, 55, 3, 6, 0, 0, 0, 2, 0, 0, 16, 5, 0, 0, 0, 0,
			},
			new byte[]
			{
				3, 3, 110, 6, 0, 0, 0, 60, 0, 0, 0, 1, 0, 0, 0, 3,
				2, 6, 0, 0, 0, 1, 0, 0, 0, 9, 0, 0, 0, 0,
				3, 6, 0, 0, 0, 0, 0, 0, 16, 5, 0, 0, 0, 0
			},
			new byte[]
			{
				0, 5, 101, 6, 0, 0, 0, 81, 0, 0, 16, 5, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 34, 0, 0, 80, 16, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 69, 0, 0, 64, 14, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 53, 0, 0, 64, 0, 0, 0, 0, 0,
				3, 6, 0, 0, 0, 2, 0, 0, 16, 5, 0, 0, 0, 0
			},
			new byte[]
			{
				0, 4, 109, 4, 0, 0, 0, 10,
				110, 6, 0, 0, 0, 32, 0, 0, 0, 1, 0, 0, 0, 3,
				2, 6, 0, 0, 0, 1, 0, 0, 0, 14, 0, 0, 0, 0,
				3, 6, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0,
			},		
			new byte[]
			{
				0, 0,
			},
			
			new byte[]
			{
				0, 6, 1, 4, 0, 0, 0, 69, 110, 6, 0, 0, 0, 73, 0, 0, 0, 1, 0, 0, 0, 3,
				108, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 10, 0, 0, 0, 0,
				109, 4, 0, 0, 0, 10, 2, 6, 0, 0, 0, 1, 0, 0, 16, 2, 0, 0, 0, 0, 3, 6, 0,
				0, 0, 0, 0, 0, 16, 3, 0, 0, 0, 0,
			},
			new byte[]
			{
				0, 4, 101, 6, 0, 0, 0, 1, 0, 0, 0, 10, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 2, 0, 0, 0, 11, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 3, 0, 0, 0, 12, 0, 0, 0, 0,
				101, 6, 0, 0, 0, 4, 0, 0, 0, 13, 0, 0, 0, 0,
			},
			new byte[]
			{
				3, 3, 110, 6, 0, 0, 0, 35, 0, 0, 0, 1, 0, 0, 0, 3,
				2, 6, 0, 0, 0, 1, 0, 0, 0, 6, 0, 0, 0, 0,
				3, 6, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0
			},
			new byte[]
			{
				3, 3, 110, 6, 0, 0, 0, 50, 0, 0, 0, 1, 0, 0, 0, 3,
				2, 6, 0, 0, 0, 1, 0, 0, 16, 4, 0, 0, 0, 0,
				3, 6, 0, 0, 0, 0, 0, 0, 16, 5, 0, 0, 0, 0
			},
			
			new byte[] {2, 0},
		};
	
	
	/**
	 * Empty menu with default fields, no state and not yet laid out.
	 */
	public Menu()
	{
		reset();
	}
	
	public Menu(int state)
	{
		setState(state, -1, false);
	}
	
	/**
	 * Restores per-state defaults. It gives a fresh item array of capacity 8 and clears the shared
	 * text cache, but leaves stateIndex, stateArg, savedObject and backStack alone, so history
	 * survives a state change.
	 */
	private void reset()
	{
		setTitle(null);
		
		top = 0;
		left = 0;
		rightMargin = 0;
		bottomMargin = 0;
		
		viewWidth = 0;
		viewHeight = 0;
		canScrollDown = false;
		canScrollUp = false;
		
		leftCommandType = 0;
		leftCommand = -1;
		
		rightCommandType = 0;
		rightCommand = -1;
		
		bottomCommand = -1;
		
		leftCommandArg = -1;
		rightCommandArg = -1;
		
		selectedIndex = -1;
		
		targetScrollPos = scrollPos = 0;
		
		layoutMode = 1;
		enabled = true;
		
		laidOut = false;
		
		itemCount = 0;
		
		itemOffsets = null;
		
		items = new MenuItem[8];
		
		Menu.layoutCached = false;
	}
	
	public final void layout()
	{
		if (!laidOut)
		{
			// The extra slot holds the total height.
			this.itemOffsets = new int[itemCount + 1];
			
			contentHeight = 0;
			
			// Runs before the view bounds are derived from top, left and the margins.
			ScreenUtils.layoutMenu(this);
			
			// Example: top 10, bottomMargin 0 on a 240-pixel screen give viewTop 34, viewBottom
			// 216, viewHeight 182.
			viewTop = top + 24;
			viewLeft = left + 24;
			viewRight = Display2.width - rightMargin - 24;
			viewBottom = Display2.height - bottomMargin - 24;
			
			// Screens shorter than 220 pixels in layout mode 4 lose the top inset, and the bottom
			// inset shrinks to a third of Display2.getFrameHeight(4, 0).
			if ((this.layoutMode == 4) && (Display2.height < 220))
			{
				int i = Display2.getFrameHeight(4, 0) / 3;
				viewTop = top;
				viewBottom = Display2.height - bottomMargin - i;
			}
			
			viewWidth = (viewRight - viewLeft);
			viewHeight = (viewBottom - viewTop);
			
			// Each item is attached and updated before its height is summed by updateItemOffsets.
			for (int w = 0; w < itemCount; w++)
			{
				items[w].setMenu(this);
				
				items[w].update();
			}
			
			updateItemOffsets();
			
			if (contentHeight > viewHeight)
			{
				canScrollDown = true;
				canScrollUp = false;
			}
			
			ScreenUtils.onMenuOpen(this);
			
			// A selection already set, as in relayout, is kept; otherwise the first anchor item is
			// chosen.
			if (selectedIndex == -1)
			{
				selectedIndex = findFirstVisibleItem();
			}
			// Set before focusItem so that it takes its full path, updating items and scrollPos,
			// rather than only storing the index.
			laidOut = true;
			
			focusItem(selectedIndex, -1);
			
			// Snaps the drawn position to the target, so opening shows no scroll animation.
			targetScrollPos = scrollPos;
		}
	}
	
	/**
	 * Lays out again and keeps the selection and the old drawn position, so the view then eases
	 * from where it was to the newly focused place.
	 */
	public final void relayout()
	{
		int i = selectedIndex;
		int j = targetScrollPos;
		
		laidOut = false;
		
		layout();
		
		focusItem(i, -1);
		
		targetScrollPos = j;
	}
	
	// shrinks the view vertically around the content when the content is shorter than the view
	public final void fitToContent(int mode)
	{
		// Example: viewHeight 182 and contentHeight 100 give excess 80, so viewHeight becomes 102
		// and both edges move 40 pixels inward.
		if (contentHeight + 2 < viewHeight)
		{
			int excess = viewHeight - contentHeight - 2;
			viewHeight -= excess;
			int half = excess / 2;
			viewTop += half;
			top += half;
			viewBottom -= half;
			bottomMargin -= half;
		}
	}
	
	/**
	 * Switches state with no argument and without recording the current state for back().
	 */
	public final void setState(int state, boolean flag)
	{
		setState(state, -1, false);
	}
	
	/**
	 * Records the current state first, so back() can return to it.
	 */
	public final void pushState(int state, int stateArg)
	{
		setState(state, stateArg, true);
	}
	
	/**
	 * The order is: push the old state, notify ScreenUtils with the old index, reset, load the
	 * byte data, build, then lay out. Any exception goes to HG.handleError, and the menu stays as
	 * far as it got.
	 */
	public final void setState(int newState, int stateArg, boolean pushCurrent)
	{
		try
		{
			int oldState = stateIndex;
			// With no current state (-1) nothing is pushed.
			if (pushCurrent && oldState != -1)
			{
				if (backStack == null)
				{
					backStack = new Stack();
				}
				backStack.push(new Object[] {new Integer(stateIndex), new Integer(this.stateArg), new Integer(selectedIndex), savedObject});
			}
			// Gets the old index before reset and the new assignment replace it.
			ScreenUtils.resumeFromCommand(oldState);
			
			reset();
			
			stateIndex = newState;
			this.stateArg = stateArg;
			
			// The first byte is the layout mode; Side.loadMenu parses the rest. A state of -1 or a
			// null entry leaves the menu empty.
			if (newState != -1 && STATE_DATA[newState] != null)
			{
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(STATE_DATA[newState]));
				layoutMode = stream.readByte();
				Side.loadMenu(this, stream);
			}
			ScreenUtils.buildMenu(this, newState);
			
			layout();
		}
		catch (Exception e)
		{
			HG.handleError(e, new StringBuffer().append("Menu.setState(").append(newState).append(", ").append(stateArg).append(", ").append(pushCurrent).append(")").toString());
		}
	}
	
	/**
	 * Pops the newest entry, reloads that state without pushing, restores selection and
	 * savedObject, and snaps the scroll; with no history it asks HG to pop the whole menu.
	 */
	public final void back()
	{
		if ((backStack != null) && (backStack.size() > 0))
		{
			Object[] entry = (Object[]) backStack.pop();
			
			setState(((Integer) entry[0]).intValue(), ((Integer) entry[1]).intValue(), false);
			
			// Runs after setState has laid the menu out, so focusItem recomputes scrollPos for the
			// restored item; the line after it then removes any animation.
			focusItem(((Integer) entry[2]).intValue(), -1);
			
			savedObject = entry[3];
			
			targetScrollPos = scrollPos;
		}
		else
		{
			HG.popMenu();
		}
	}
	
	private boolean hasBackState()
	{
		return (backStack != null) && (backStack.size() > 0);
	}
	
	/**
	 * Scans the back stack from newest to oldest for a matching state index; the current state is
	 * not checked.
	 */
	public final boolean hasStateOfType(int type)
	{
		if (backStack != null)
		{
			int i = backStack.size();
			while (--i >= 0)
			{
				Object[] entry = (Object[]) backStack.elementAt(i);
				if (((Integer) entry[0]).intValue() == type)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public final void setTitle(String title)
	{
		this.title = title;
		titleLines = null;
	}
	
	public final String getTitle()
	{
		return title;
	}
	
	/**
	 * An explicit left command wins; otherwise 1 when the selected item can be activated, else -1.
	 */
	public final int getLeftCommandType()
	{
		MenuItem item = getSelectedItem();
		
		if (leftCommand != -1)
		{
			return leftCommandType;
		}
		if ((item != null) && (item.allowsActivate()))
		{
			return 1;
		}
		return -1;
	}
	
	/**
	 * An explicit right command wins; otherwise 2 when back() has history, else -1.
	 */
	public final int getRightCommandType()
	{
		if (rightCommand != -1)
		{
			return rightCommandType;
		}
		if (hasBackState())
		{
			return 2;
		}
		return -1;
	}
	
	/**
	 * Grows capacity by 4 when full; call it before layout or follow it with relayout, since
	 * itemOffsets is sized at layout.
	 */
	public final void addItem(MenuItem item)
	{
		if (itemCount >= items.length)
		{
			MenuItem[] n;
			System.arraycopy(items, 0, n = new MenuItem[items.length + 4], 0, items.length);
			
			items = n;
		}
		items[itemCount] = item;
		itemCount += 1;
	}
	
	/**
	 * Shifts the items from index onward one place right; index must lie between 0 and itemCount.
	 */
	public final void insertItem(MenuItem item, int index)
	{
		if (itemCount >= items.length)
		{
			MenuItem[] n;
			System.arraycopy(items, 0, n = new MenuItem[items.length + 4], 0, items.length);
			
			items = n;
		}
		int i = itemCount++;
		while (i > index)
		{
			items[i] = items[(--i)];
		}
		items[index] = item;
	}
	
	public final MenuItem getItem(int index)
	{
		return items[index];
	}
	
	public final int getItemCount()
	{
		return itemCount;
	}
	
	public final MenuItem getSelectedItem()
	{
		if ((selectedIndex < 0) || (selectedIndex >= items.length))
		{
			return null;
		}
		return items[selectedIndex];
	}
	
	/**
	 * Anchors are activatable items or ones taller than a third of the view, for example over 60
	 * pixels when viewHeight is 180.
	 */
	private boolean isAnchorItem(int index)
	{
		return (items[index].allowsActivate()) || (items[index].getHeight() > viewHeight / 3);
	}
	
	/**
	 * Walks down from the top adding heights and returns the first anchor, or the first item whose
	 * running total passes a third of the view. Example: heights 20, 20, 30 and viewHeight 180
	 * give totals 20, 40, 70, so it returns 2; an empty menu returns 0.
	 */
	private int findFirstVisibleItem()
	{
		int totalHeight = 0;
		for (int w = 0; w < itemCount; w++)
		{
			totalHeight += items[w].getHeight();
			if ((isAnchorItem(w)) || (totalHeight > viewHeight / 3))
			{
				return w;
			}
		}
		return 0;
	}
	
	/**
	 * Clamps index between the first reachable item and the last one, found by the same rule run
	 * from the bottom. Once laid out, it updates both items, whose heights may depend on
	 * selection, recomputes offsets and sets scrollPos. An empty menu or an index at or past
	 * itemCount is ignored.
	 */
	private void focusItem(int index, int direction)
	{
		if (itemCount <= 0 || index >= itemCount)
		{
			return;
		}
		
		int firstVisible = findFirstVisibleItem();
		int lastVisible = itemCount - 1;
		
		int totalHeight = 0;
		for (int j = itemCount - 1; j >= 0; j--)
		{
			totalHeight += items[j].getHeight();
			if ((isAnchorItem(j)) || (totalHeight > viewHeight / 3))
			{
				lastVisible = j;
				break;
			}
		}

		if (index < firstVisible)
		{
			index = firstVisible;
		}
		if (index >= lastVisible)
		{
			index = lastVisible;
		}
		
		if (!laidOut)
		{
			selectedIndex = index;
			return;
		}
		
		// selectedIndex must be valid here; layout guarantees this by choosing an item before
		// calling focusItem.
		MenuItem oldItem = items[selectedIndex];
		MenuItem newItem = items[index];
		
		int oldIndex = selectedIndex;
		selectedIndex = index;
		
		if (oldIndex != index)
		{
			oldItem.update();
			newItem.update();
			
			updateItemOffsets();
		}
		if (newItem.allowsActivate())
		{
			// Centres an activatable item: offset 100 and height 40 give scrollPos 120.
			scrollPos = (itemOffsets[index] + newItem.getHeight() / 2);
		}
		else if (oldItem.allowsActivate())
		{
			scrollPos = itemOffsets[index];
			// Moving up by one with key 2 from an activatable item puts the bottom of the passive
			// item, not its top, at the middle.
			if ((oldIndex == index + 1) && (direction == 2))
			{
				scrollPos += newItem.getHeight();
			}
		}
		// The upper clamp runs first, so for short content the lower one wins: contentHeight 100
		// and viewHeight 180 give 10, then 90.
		if (scrollPos > contentHeight - viewHeight / 2)
		{
			scrollPos = (contentHeight - viewHeight / 2);
		}
		if (scrollPos < viewHeight / 2)
		{
			scrollPos = viewHeight / 2;
		}
		Menu.layoutCached = false;
	}
	
	private boolean activateItem(int index)
	{
		return items[index].activate();
	}
	
	/**
	 * Called once per tick; the velocity branch moves the drawn position directly, and the other
	 * branch eases it toward scrollPos and refreshes the scroll flags.
	 */
	public final void animateScroll()
	{
		if (scrollVelocity != 0)
		{
			targetScrollPos += scrollVelocity;
			// Integer 80% decay: 10, 8, 6, 4, 3, 2, 1, 0.
			scrollVelocity = (scrollVelocity << 3) / 10;
			if (targetScrollPos > contentHeight - viewHeight / 2)
			{
				targetScrollPos = contentHeight - viewHeight / 2;
			}
			if (targetScrollPos < viewHeight / 2)
			{
				targetScrollPos = viewHeight / 2;
			}
			scrollPos = targetScrollPos;
			
			Menu.layoutCached = false;
		}
		else
		{
			int k = scrollPos;
			// Halving truncates, so a gap of 1 would never close; it is closed here directly.
			// Example: from 100 toward 110 the drawn position goes 105, 107, 108, 109, 110.
			if (targetScrollPos - k == 1)
			{
				targetScrollPos -= 1;
			}
			if (targetScrollPos - k == -1)
			{
				targetScrollPos += 1;
			}
			targetScrollPos += (k - targetScrollPos) / 2;
			animating = (targetScrollPos != scrollPos);
			if (animating)
			{
				Menu.layoutCached = false;
			}
			canScrollUp = true;
			canScrollDown = true;
			if (targetScrollPos <= viewHeight / 2)
			{
				canScrollUp = false;
			}
			// Down scrolling also stops when all content fits in the view.
			if ((targetScrollPos >= contentHeight - viewHeight / 2) || (viewHeight > contentHeight))
			{
				canScrollDown = false;
			}
		}
		// Called on every tick, in both branches.
		ScreenUtils.tickTimer(this);
	}
	
	/**
	 * Null items are skipped and keep their old offset; heights 30 and 50 give offsets 0, 30, 80.
	 */
	private void updateItemOffsets()
	{
		contentHeight = 0;
		for (int k = 0; k < itemCount; k++)
		{
			MenuItem item = items[k];
			if (item != null)
			{
				itemOffsets[k] = contentHeight;
				contentHeight += item.getHeight();
			}
		}
		itemOffsets[itemCount] = contentHeight;
	}
	
	public final void paint(Graphics g)
	{
		// Screen y of the first item's top, placing content coordinate targetScrollPos at the
		// view's middle; viewTop 34, viewHeight 182 and position 91 give 34.
		int k = viewTop + viewHeight / 2 - targetScrollPos;
		for (int n = 0; n < itemCount; n++)
		{
			MenuItem item;
			int h = (item = items[n]).getHeight();
			// Items lying wholly above top are skipped.
			if (k + h > top)
			{
				Menu.clipLeft = viewLeft;
				Menu.clipTop = k;
				Menu.clipMidY = (k + h / 2);
				Menu.clipWidth = viewWidth;
				Menu.clipHeight = h;
				
				// setClip replaces the clip, so the second call keeps only the item's columns and
				// spans the full view height.
				g.setClip(clipLeft, k < viewTop ? viewTop : k, clipWidth, clipHeight);
				g.setClip(g.getClipX(), viewTop, g.getClipWidth(), viewHeight);
				item.draw(g);
			}
			// Stops once the next item would start below the view.
			if ((k += h) > viewBottom) {
				break;
			}
		}
		// Restores a full-screen clip for drawing that follows.
		g.setClip(0, 0, Display2.width, Display2.height);
	}
	
	/**
	 * The selected item sees the key first, and its result is returned unless a branch below
	 * overrides it; if the key is still unused, ScreenUtils.checkCheatCode gets it. force stops
	 * wrapping, activation and commands other than keys 12 and 13.
	 */
	public final boolean handleKey(int key, boolean allowHighlight, boolean force)
	{
		boolean b = (itemCount != 0) && items[selectedIndex].handleKey(key);
		
		switch (key)
		{
		case 2: 
			layoutCached = false;
			// An activatable item makes the key jump to an anchor above, wrapping to the last
			// item; a passive one scrolls up 16 pixels at a time, moving focus only after passing
			// its top.
			if (itemCount != 0)
			{
				if (items[selectedIndex].allowsActivate())
				{
					if (!force)
					{
						int index;
						if ((index = selectedIndex - 1) >= 0)
						{
							// nearest anchor item above, not counting the first one
							int n = index;
							// Stops at item 0, which this search never picks; with no anchor
							// found, index stays selectedIndex - 1.
							while (n > 0 && !isAnchorItem(n))
							{
								n--;
							}
							if (n > 0)
							{
								index = n;
							}
						}
						// Example: with five items and the first reachable item selected, index -1
						// wraps to 4.
						if ((index < 0) || (index < findFirstVisibleItem()))
						{
							index = itemCount - 1;
						}
						focusItem(index, key);
					}
					break;
				}
				scrollPos -= 16;
				if ((scrollPos >= itemOffsets[selectedIndex]) && (scrollPos >= viewHeight / 2))
				{
					break;
				}
				if ((selectedIndex > 0) && (selectedIndex > findFirstVisibleItem()))
				{
					focusItem(selectedIndex - 1, key);
					break;
				}
				if (!force)
				{
					focusItem(itemCount - 1, key);
					// Returns at once, bypassing the cheat-code check and the item's own result.
					return true;
				}
				// Under force, scrolling is held at the top instead of wrapping.
				scrollPos = viewHeight / 2;
			}
			break;
		case 5: 
			layoutCached = false;
			if (itemCount != 0)
			{
				if (items[selectedIndex].allowsActivate())
				{
					if (!force)
					{
						int index;
						if ((index = selectedIndex + 1) < itemCount)
						{
							// nearest anchor item below
							int n = index;
							while (n < itemCount && !isAnchorItem(n))
							{
								n++;
							}
							if (n < itemCount)
							{
								index = n;
							}
						}
						if (index >= itemCount)
						{
							index = 0;
						}
						focusItem(index, key);
					}
					break;
				}
				scrollPos += 16;
				// itemOffsets[selectedIndex + 1] is the bottom of the current item, present thanks
				// to the extra slot.
				if ((scrollPos < itemOffsets[(selectedIndex + 1)]) && (scrollPos <= contentHeight - viewHeight / 2))
				{
					break;
				}
				if (selectedIndex < itemCount - 1)
				{
					focusItem(selectedIndex + 1, key);
					break;
				}
				if (!force)
				{
					focusItem(0, key);
					return true;
				}
				// Under force, scrolling is held at the bottom; for short content the lower bound
				// wins.
				scrollPos = (contentHeight - viewHeight / 2);
				if (scrollPos < viewHeight / 2) {
					scrollPos = viewHeight / 2;
				}
			}
			break;
		case 6: 
			if ((bottomCommand != -1) && (!force))
			{
				HG.handleCommand(bottomCommand, -1);
				b = true;
			}
			else if ((itemCount != 0) && (!force))
			{
				b = activateItem(selectedIndex);
			}
			break;
		case 12: 
			if (leftCommand != -1)
			{
				HG.handleCommand(leftCommand, leftCommandArg);
				b = true;
			}
			// Activation happens only if neither a left command nor the item itself used the key.
			if ((!b) && (itemCount != 0))
			{
				b = activateItem(selectedIndex);
			}
			break;
		case 13: 
			if (rightCommand != -1)
			{
				HG.handleCommand(rightCommand, rightCommandArg);
				b = true;
			}
			// Back is used only when history exists, so the HG.popMenu path of back() is not
			// reached from here.
			if ((!b) && (hasBackState()))
			{
				b = true;
				back();
			}
			break;
		default:
			break;
		}
		if (!b)
		{
			b = ScreenUtils.checkCheatCode(this, key);
		}
		return b;
	}
	
	public final void drawFrame(Graphics g, int x, int y, int width, int height, int frameColor, int fillColor, int textColor, int shadowColor)
	{
		if (title != null)
		{
			if (titleLines == null)
			{
				// Laid out once and reused until setTitle clears titleLines.
				titleLines = Display2.layoutText(titleLines, title, 2, x, y, width, height, 3, 1, textColor, shadowColor);
			}
			Display2.drawLayoutText(g, titleLines, title, 2);
			Display2.restoreClip(g);
		}
	}
	
	public final void drawText(Graphics g, String text, int font, int anchor, int textColor, int shadowColor, int borderColor, boolean cache)
	{
		// The cached path needs caching requested, no animation, and this being the active menu.
		// It lays out text once in the current item rectangle and reuses that until some change
		// clears layoutCached.
		if ((cache) && (!animating) && (HG.getActiveMenu() == this))
		{
			if (!layoutCached)
			{
				layoutCached = true;
				cachedLines = Display2.layoutText(cachedLines, text, font, clipLeft, clipTop, clipWidth, clipHeight, 3, textColor, shadowColor, borderColor);
			}
			Display2.drawLayoutText(g, cachedLines, text, font);
			Display2.restoreClip(g);
			return;
		}
		g.setClip(clipLeft, viewTop, clipWidth, viewHeight);
		int x = clipLeft;
		int y = clipMidY;
		// Text narrower than the item is drawn from the item's horizontal centre; wider text
		// starts at its left edge with anchor 6.
		if (Display2.stringWidth(text, Display2.getFont(font)) < clipWidth)
		{
			x += clipWidth / 2;
		}
		else
		{
			anchor = 6;
		}
		Display2.drawText(g, x, y, text, font, anchor, textColor, shadowColor, borderColor);
	}
	
	public final void drawLabel(Graphics g, String text, int font, int anchor, int textColor, int shadowColor, int borderColor, int y)
	{
		// Always uses font 2 and anchor 17; since 17 has bit 0x1 set, x is the middle of the view.
		String[] lines = new String[1];
		lines[0] = text;
		int labelFont = 2;
		int labelAnchor = 17;
		int x = clipLeft;
		if ((labelAnchor & 0x1) != 0)
		{
			x = (viewLeft + viewRight) / 2;
		}
		else if ((labelAnchor & 0x8) != 0)
		{
			x = viewRight;
		}
		if (lines != null)
		{
			for (int n = 0; n < lines.length; n++)
			{
				Display2.drawText(g, x, y + n * Display2.getFontHeight(labelFont), lines[n], labelFont, labelAnchor, textColor, shadowColor, borderColor);
			}
		}
	}
	
	/**
	 * Draws lines from the item's top with anchor bit 0x1 centring and 0x8 right-aligning; lines
	 * above the view are skipped and drawing stops after passing its bottom.
	 */
	public final void drawLines(Graphics g, String[] lines, int font, int anchor, int textColor, int shadowColor, int borderColor)
	{
		int lineHeight = Display2.getFontHeight(font);
		int count = lines.length;
		
		int x = clipLeft;
		int y = clipTop;
		if ((anchor & 0x1) != 0)
		{
			x += clipWidth / 2;
		}
		else if ((anchor & 0x8) != 0)
		{
			x += clipWidth;
		}
		if (count > lines.length)
		{
			count = lines.length;
		}
		g.setClip(g.getClipX(), viewTop, g.getClipWidth(), viewHeight);
		for (int n = 0; n < count; n++)
		{
			if (y + lineHeight > viewTop)
			{
				Display2.drawText(g, x, y, lines[n], font, anchor, textColor, shadowColor, borderColor);
			}
			if ((y += lineHeight) > viewBottom) {
				break;
			}
		}
	}
}
