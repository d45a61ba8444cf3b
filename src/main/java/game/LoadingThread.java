/*
 * Loads resources for a mode on a background thread, updating progress as it goes. It records the
 * command that HG's main loop runs once the thread has died. Mode 0 loads key names, three
 * resources and sounds.
 */
package game;

import unnamed.Game;
import unnamed.KeyNames;
import unnamed.SoundManager;
import unnamed.Display2;

final class LoadingThread extends Thread
{
	protected int mode;
	protected int commandArg;
	protected int command;
	protected int progress;

	protected LoadingThread(int mode, int commandArg, int command)
	{
		super();
		progress = 0;
		
		this.mode = mode;
		this.commandArg = commandArg;
		this.command = command;
	}
	
	public final void run()
	{
		try 
		{
			switch(mode) 
			{
				case 0:
					KeyNames.loadKeyNames();
						Display2.loadResource("/gt");	
						Display2.loadResource("/c");	
						Display2.loadResource("/f");	

						// Set before the sound setup, so setPause takes effect from here on.
						HG.baseResourcesAvailable = true;
	
						// sounds
						SoundManager.loadSoundTable();
						SoundManager.initSoundPlayer();
					break;
			}
			
			// A Game.handleCommand result other than -1 replaces the command run after loading.
			int cmd = Game.handleCommand(mode, commandArg);
			if (cmd != -1)
            {
                command = cmd;
            }
			
			Display2.setLoaded(true);
			SoundManager.reloadSounds();
			
			switch (mode)
			{
				case 2:
					Game.handleCommand(3, commandArg);
					break;
			}
			
			// Progress reaches 100, and the 200 ms sleep keeps the thread alive, and the bar
			// painted at full, before Game.onLoadEnd.
			progress = 100;
			HG.sleep(200);
			Game.onLoadEnd(mode);
			System.gc();
		}
		catch (Throwable t)
		{
			// With -1 stored, handleCommand does nothing when HG's loop collects this thread.
			command = -1;
			HG.handleError(t, "LoadingThread.run");
		}
	}
}
