/*
 * Provides a positioned entity whose shape list and drawn icon are both chosen by shapeType.
 * create, copy and load all end in buildShapes, so every way of getting an Obstacle rebuilds its
 * rectangles from shapeType. Positions are in hundredths of a pixel, as paint divides by 100.
 */
package unnamed;

public final class Obstacle extends unnamed.Entity {

	private int shapeType;

	public static Obstacle create(int shapeType) {
		Obstacle obstacle = new Obstacle();
		obstacle.shapeType = shapeType;
		obstacle.buildShapes();
		return obstacle;
	}

	/**
	 * Copies position, speed, angle and type, then builds fresh rectangles, so the copy does not
	 * share the original's shape list.
	 */
	public final Obstacle copy() {
		Obstacle copy = new Obstacle();
		copy.posX = posX;
		copy.posY = posY;
		copy.speedX = speedX;
		copy.speedY = speedY;
		copy.angle = angle;
		copy.shapeType = shapeType;
		copy.buildShapes();
		return copy;
	}

	private void buildShapes() {
		// Clearing first lets load call this on an object that already has shapes without doubling
		// them. Types outside 20 to 27 end with an empty list, which hasShapes reports as false.
		shapes.removeAllElements();
		switch (shapeType) {
		case 20:
			add(new unnamed.Rect((-4), (-5), 29, 28));
			break;
		case 21:
			add(new unnamed.Rect((-2), (-2), 59, 23));
			break;
		case 22:
			add(new unnamed.Rect((-2), (-2), 47, 26));
			break;
		case 23:
			add(new unnamed.Rect((-2), (-10), 29, 7));
			add(new unnamed.Rect(6, (-2), 12, 30));
			add(new unnamed.Rect((-2), 4, 26, 6));
			add(new unnamed.Rect((-14), (-3), 7, 24));
			add(new unnamed.Rect((-4), (-20), 28, 12));
			break;
		case 24:
			add(new unnamed.Rect(0, (-1), 24, 24));
			add(new unnamed.Rect(0, (-26), 16, 3));
			add(new unnamed.Rect((-28), (-4), 4, 25));
			break;
		case 25:
			add(new unnamed.Rect((-2), (-13), 28, 13));
			add(new unnamed.Rect((-9), 8, 14, 8));
			break;
		case 26:
			add(new unnamed.Rect(7, (-2), 18, 28));
			add(new unnamed.Rect((-16), (-2), 5, 22));
			add(new unnamed.Rect((-25), 8, 3, 13));
			break;
		case 27:
			add(new unnamed.Rect((-3), (-13), 26, 13));
			add(new unnamed.Rect((-4), 6, 16, 6));
			add(new unnamed.Rect((-3), 18, 10, 5));
			break;
		}
	}

	public final void paint(javax.microedition.lcdui.Graphics g, int screenX, int screenY) {
		int drawX = posX / 100 - screenX;
		int drawY = posY / 100 - screenY;
		if (isVisible(drawX, drawY, shapeType)) {
			unnamed.Display2.drawIcon(g, drawX, drawY, shapeType, 0);
		}
	}

	/**
	 * load must read in the same order: base entity data first, then the int type.
	 */
	public final void save(java.io.DataOutputStream stream) throws java.io.IOException {
		super.save(stream);
		stream.writeInt(shapeType);
	}

	protected final void load(java.io.DataInputStream stream) throws java.io.IOException {
		super.load(stream);
		shapeType = stream.readInt();
		buildShapes();
	}

	public static Obstacle read(java.io.DataInputStream stream) throws java.io.IOException {
		Obstacle obstacle = new Obstacle();
		obstacle.load(stream);
		return obstacle;
	}
	public final boolean hasShapes() {
		if (shapes.size() > 0)
			return true;
		return false;
	}

	/**
	 * The larger frame side of the icon, scaled by 100 to match the fixed-point position units.
	 */
	public final int getSize() {
		return Math.max(unnamed.Display2.getFrameWidth(shapeType, 0), unnamed.Display2
				.getFrameHeight(shapeType, 0))
				* 100;
	}
}
