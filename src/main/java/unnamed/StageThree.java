/*
 * Stage 3: on entry it plays sound 15, sets cntDown to 2500 and has the owner spawn its entrance.
 * Its save writes the int 1 ahead of the base data.
 */
package unnamed;

public final class StageThree extends unnamed.Resources {

	protected final void enter(unnamed.GameContext ctx) {
		super.enter(ctx);
		unnamed.SoundManager.playSound(15);
		cntDown = 2500;
		ctx.owner.spawnEntrance();
	}

	protected final int getStageIndex() {
		return 3;
	}

	public final void save(java.io.DataOutputStream stream) throws java.io.IOException {
		stream.writeInt(1);
		super.save(stream);
	}
}
