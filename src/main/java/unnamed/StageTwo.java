/*
 * Stage 2: on entry it plays sound 16, sets cntDown to 2500 and resets the life of every unit of
 * the owning side. Its save writes the int 2 ahead of the base data.
 */
package unnamed;

public final class StageTwo extends unnamed.Resources {

	protected final void enter(unnamed.GameContext ctx) {
		super.enter(ctx);
		unnamed.SoundManager.playSound(16);
		cntDown = 2500;
		unnamed.Side side = ctx.owner;
		// Units are walked from the last to the first, and each element must be a GameContext or
		// the cast fails.
		int i = side.units.size();
		while (--i >= 0)
			((unnamed.GameContext) side.units.elementAt(i)).resetLife();

	}

	protected final int getStageIndex() {
		return 2;
	}

	public final void save(java.io.DataOutputStream stream) throws java.io.IOException {
		stream.writeInt(2);
		super.save(stream);
	}
}
