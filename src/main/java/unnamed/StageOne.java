/*
 * Stage 1: on entry it plays sound 17, sets cntDown to 2500 and resets the owner's health. Its
 * save writes the int 0 ahead of the base data.
 */
package unnamed;

public final class StageOne extends unnamed.Resources {

	protected final void enter(unnamed.GameContext ctx) {
		super.enter(ctx);
		unnamed.SoundManager.playSound(17);
		cntDown = 2500;
		ctx.owner.resetHealth();
	}

	protected final int getStageIndex() {
		return 1;
	}

	public final void save(java.io.DataOutputStream out) throws java.io.IOException {
		out.writeInt(0);
		super.save(out);
	}
}
