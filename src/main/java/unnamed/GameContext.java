/*
 * Runs one battle unit of a two-sided, turn-based arena. Each tick, update moves and animates the
 * unit, paint, paintRange and paintTurret draw it in three layers, and think steps a small AI
 * through modes 0 to 5: wait, pick a target, drive, aim and fire. Movement and aiming go through
 * applyCommand, and mode changes go through setMode, which also updates the arena's active and
 * aiming slots, its phase and its camera. Positions are in hundredths of a pixel. save and load
 * must keep the same field order, and targets survive a reload only as uids that are relinked
 * afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A selectable unit whose hull heading and spin come from Entity, with its own life, turret angle
 * and charge-up timers.
 */
public final class GameContext extends Entity {
    public Side owner;
    public boolean upgraded;
    /**
     * AI state read by think; mode 5 means the unit has finished its turn.
     */
    public int mode;
    /**
     * Filled only by load, from the uid that save wrote for the target, or -1 when there was none.
     */
    public int savedTargetUid;
    /**
     * Starts at 10000; a projectile effect's damage is a percentage of that full value.
     */
    public int life;
    /**
     * Percentage added to spin only while updateEffects runs.
     */
    public int power;
    /**
     * Random identifier used to relink targets and effects after loading; the constructor does not
     * check for duplicates.
     */
    public int uid;
    private int stepCounter;
    /**
     * Animation column 0 to 2, added to the body sprite index in paint.
     */
    private int frame;
    private int reloadTimer;
    public boolean charging;
    public GameContext target;
    public int turretAngle;
    private int chargeTimer;
    /**
     * Counts 0 to 2 while charging; paintTurret uses it to pick a brighter turret image.
     */
    private int chargeStep;
    /**
     * Sixteen barrel-tip offsets indexed by MathUtil.lastDirection in paintTurret.
     */
    private static final int[][] RING_OFFSETS = new int[][] { 
            { 0, -18 }, { 4, -16 }, { 12, -12 }, { 16, -4 }, { 18, 0 }, { 16, 4 }, { 12, 12 }, 
            { 4, 16 }, { 0, 18 }, { -4, 16 }, { -12, 12 }, { -16, 4 }, { -18, 0 }, { -16, -4 }, 
            { -12, -12 }, { -4, -16 } };
    /**
     * Eight rows indexed by spriteIndex / 3 in paint, swapped with backOffsets for some headings.
     */
    private static final int[][] frontOffsets = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, 
            { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    private static final int[][] backOffsets = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, 
            { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

    public GameContext(Side owner) {
        this.owner = owner;
        this.life = 10000;
        // Picks a uid in 0 to Integer.MAX_VALUE - 1, so it is never -1, the value save writes for
        // "no target".
        this.uid = MathUtil.randomBelow(Integer.MAX_VALUE);
        initSprites();
    }

    /**
     * Used only by readFrom, which relies on load to set every field.
     */
    private GameContext() {
    }

    /**
     * Marks the image ids these paint methods use: 8 and 9 for paintRange, 10 to 15 for the turret
     * (10 + level + 2 * chargeStep) and 16 and 17 for the body.
     */
    public static void enableFlags() {
        Display2.setImageFlag(8, true);
        Display2.setImageFlag(9, true);
        Display2.setImageFlag(16, true);
        Display2.setImageFlag(17, true);
        Display2.setImageFlag(12, true);
        Display2.setImageFlag(13, true);
        Display2.setImageFlag(14, true);
        Display2.setImageFlag(15, true);
        Display2.setImageFlag(10, true);
        Display2.setImageFlag(11, true);
    }

    /**
     * The multiply and divide happen in int before the cast to long. For example, baseRange 200
     * gives 200*30/100*100 = 6000. Callers square the value and compare distanceTo against it as a
     * percentage.
     */
    public static long getRange() {
        return (long)(Game.scene.arena.baseRange * 30 / 100 * 100);
    }

    public void update() {
        // The previous position is kept so onCollide can roll the unit back.
        this.prevX = this.posX;
        this.prevY = this.posY;
        if (this.life <= 0) {
            destroy();
            return;
        }
        if (this.spin != 0) {
            // Spin decays unless this is the active unit and key 2 or 5, the keys for commands 2
            // and 5, is held.
            boolean continueTurn = (Game.scene.arena.active != this) || (!KeyInput.isKeyActive(2) && !KeyInput.isKeyActive(5));
            if (continueTurn) {
                int distance = Math.abs(this.spin);
                if (this.spin > 0) {
                    // Decays by 5% of its size, at least 5, and clamps at zero. For example, spin
                    // 250 drops by 12 to 238, and spin 40 drops by 5.
                    this.spin -= Math.max(5, distance * 5 / 100);
                    if (this.spin < 0) {
                        this.spin = 0;
                    }
                } else {
                    this.spin += Math.max(5, distance * 5 / 100);
                    if (this.spin > 0) {
                        this.spin = 0;
                    }
                }
            }

            if (Game.scene.arena.active == this) {
                this.owner.applyDamage(0);
            }

            // Tracks only animate while the heading is within 22 degrees of targetAngle or of its
            // opposite.
            if ((Math.abs(this.angle - this.targetAngle) < 22) || (Math.abs(this.angle - MathUtil.wrap(this.targetAngle + 180, 0, 360)) < 22)) {
                this.stepCounter += 30;
                // stepCounter was just raised by 30, so the frame advances on every such tick,
                // backward for positive spin and wrapping inside 0 to 2.
                if (this.stepCounter >= 30) {
                    if (this.spin > 0) {
                        this.frame -= 1;
                    } else {
                        this.frame += 1;
                    }

                    if (this.frame >= 3) {
                        this.frame = 0;
                    }

                    if (this.frame < 0) {
                        this.frame = 2;
                    }

                    this.stepCounter = 0;
                }
            }
        }

        // Each step takes three ticks (90 / 30), and the third step ends the charge and fires, so
        // firing comes nine ticks after charging is set.
        if (this.charging) {
            this.chargeTimer += 30;
            if (this.chargeTimer >= 90) {
                this.chargeStep += 1;
                this.chargeTimer = 0;
                if (this.chargeStep >= 3) {
                    this.chargeStep = 0;
                    this.charging = false;
                    // Blocks the arena and moves it to phase 100 before launching the shot.
                    Game.scene.arena.cooldown = Integer.MAX_VALUE;
                    Game.scene.arena.setPhase(100);
                    BaseSprite.launch(Game.scene.newEffect(), 1);
                    this.owner.applyDamage(1);
                }
            }
        }

        // Boosts spin by power percent only for updateEffects, then restores it so the boost never
        // compounds. For example, spin 200 with power 50 is seen as 300, then returns to 200.
        int temp = this.spin * this.power / 100;
        this.spin += temp;
        super.updateEffects();
        this.spin -= temp;

        this.reloadTimer -= 30;
        // Probes the tile 30 pixels ahead along the heading, scaled by 100 into world units.
        // Because >> binds looser than *, the new timer is (150 * property) / 2, so property 2
        // gives 150.
        if ((this.reloadTimer <= 0) && ((Game.scene.arena.aiming == this) || (Game.scene.arena.active == this))) {
            int[] offset = MathUtil.rotate(0, 30, this.angle);
            this.reloadTimer = 150 * Display2.getProperty(Controller.tileAt(this.posX + offset[0] * 100, this.posY + offset[1] * 100).kind, 2) >> 1;
        }
    }

    public void paint(Graphics g, int screenX, int screenY) {
        int level = 0;
        // level picks the second image of each pair for the active side.
        if (this.owner.active) {
            level = 1;
        }

        int drawX = this.posX / 100 - screenX;
        int drawY = this.posY / 100 - screenY;

        // Called only to update MathUtil.lastDirection, which is read just below.
        MathUtil.frameForAngle(this.angle, 8);
        int alignedAngle = MathUtil.snapAngle(this.angle);
        
        // Three sprite columns per direction, wrapped into 0 to 24, with the animation frame added
        // to the column.
        int index = MathUtil.wrap(MathUtil.lastDirection * 3, 0, 24);
        int columns = Display2.getProperty(16, 2);
        int spriteIndex = index % columns + this.frame;
        int spriteY = index / columns;

        short s = Display2.frameAt(spriteIndex, spriteY);
        // Rebuilds the flat sprite index from the column and row packed into frame s, so the
        // offset tables follow the frame actually drawn.
        spriteIndex = Display2.frameColumn(s) + Display2.frameRow(s) * columns;

        int turretX = frontOffsets[spriteIndex / 3][0];
        int turretY = frontOffsets[spriteIndex / 3][1];
        int bodyX = backOffsets[spriteIndex / 3][0];
        int bodyY = backOffsets[spriteIndex / 3][1];

        // For headings above 180, or exactly 0, the front and back offset pairs trade places.
        if (alignedAngle > 180 || alignedAngle == 0) {
            bodyX = frontOffsets[spriteIndex / 3][0];
            bodyY = frontOffsets[spriteIndex / 3][1];
            turretX = backOffsets[spriteIndex / 3][0];
            turretY = backOffsets[spriteIndex / 3][1];
        }

        // The body is drawn twice with the same frame, 16 pixels behind and 16 pixels ahead of the
        // centre along the snapped heading.
        int[] offset = MathUtil.rotate(-16, 0, alignedAngle);
        if (isVisible(drawX + offset[0] + bodyX, drawY + offset[1] + bodyY, 16 + level)) {
            Display2.drawIcon(g, drawX + offset[0] + bodyX, drawY + offset[1] + bodyY, 16 + level, s);
        }

        offset = MathUtil.rotate(16, 0, alignedAngle);
        if (isVisible(drawX + offset[0] + bodyX, drawY + offset[1] + bodyY, 16 + level)) {
            Display2.drawIcon(g, drawX + offset[0] + turretX, drawY + offset[1] + turretY, 16 + level, s);
        }
    }

    public void paintRange(Graphics g, int screenX, int screenY) {
        int level = 0;
        if (this.owner.active) {
            level = 1;
        }

        int drawX = this.posX / 100 - screenX;
        int drawY = this.posY / 100 - screenY;
        if (isVisible(drawX, drawY, 8)) {
            // Uses one of eight frames chosen from the hull angle.
            Display2.drawIcon(g, drawX, drawY, 8 + level, MathUtil.frameForAngle(this.angle, 8));
        }
    }

    public void paintTurret(Graphics g, int screenX, int screenY) {
        int level = 0;
        if (this.owner.active) {
            level = 1;
        }

        int drawX = this.posX / 100 - screenX;
        int drawY = this.posY / 100 - screenY;

        // The barrel direction in the world is the hull angle plus the turret angle. The 8-frame
        // call sets lastDirection for the offset lookup, and a 10-frame call picks the drawn
        // frame.
        MathUtil.frameForAngle(this.angle + this.turretAngle, 8);
        int index = MathUtil.lastDirection;
        int effectLevel = level + 2 * this.chargeStep;
        // The x offset is subtracted while the y offset is added.
        if (isVisible(drawX - RING_OFFSETS[index][0], drawY + RING_OFFSETS[index][1], effectLevel + 10)) {
            Display2.drawIcon(g, drawX - RING_OFFSETS[index][0], drawY + RING_OFFSETS[index][1], effectLevel + 10, MathUtil.frameForAngle(this.angle + this.turretAngle, 10));
        }
    }

    /**
     * Returns true only in mode 5, which signals that the unit's turn is over.
     */
    public boolean think() {
        GameContext unit;
        // Replaces the side's shared target once it has no life left.
        if ((this.owner.target != null) && (this.owner.target.life <= 0)) {
            this.owner.chooseTarget();
        }
        if (this.owner.health <= 0) {
            return false;
        }
        switch (this.mode) {
            case 0: {
                // Mode 0 waits until the unit before this one in its side's order has finished, in
                // mode 5.
                unit = this.owner.previousUnit(this);
                if ((unit != null) && (unit.mode == 5)) {
                    this.mode = 1;
                }
                break;
            }
            case 1: {
                // With no preferred target the distance is out of any range, and times 100 it
                // still fits in a long.
                long distance = Long.MAX_VALUE / 100L;
                // Squared so that distance * 100 / range² reads as a percentage. For example,
                // range 6000 gives 36,000,000, and a distance of 18,000,000 is ratio 50, which
                // moves straight to aiming.
                long totalRange = getRange();
                totalRange *= totalRange;
                if (this.owner.target != null) {
                    distance = this.distanceTo(this.owner.target);
                }
                long ratio = distance * 100L / totalRange;
                if (ratio < 55L) {
                    setMode(3, this.owner.target);
                    break;
                }
                Side enemySide = (this.owner == Game.scene.sideB) ? Game.scene.sideA : Game.scene.sideB;
                GameContext closest = null;
                long closestDistance = Long.MAX_VALUE;
                // Finds the nearest enemy other than the side's shared target.
                for (int i = enemySide.units.size(); --i >= 0; ) {
                    GameContext e = (GameContext)enemySide.units.elementAt(i);
                    if (e != this.owner.target) {
                        long d = this.distanceTo(e);
                        if (d < closestDistance) {
                            closestDistance = d;
                            closest = e;
                        }
                    }
                }
                if (closest == null) {
                    closest = this.owner.target;
                }
                // Compares the raw distance, not a ratio, so only an enemy nearly on top of the
                // unit skips driving.
                if (closestDistance < 45L) {
                    setMode(3, closest);
                    break;
                }
                // Under 80% it drives toward the shared target; otherwise it drives toward the
                // nearest other enemy.
                if (ratio < 80L) {
                    setMode(2, this.owner.target);
                    break;
                }
                setMode(2, closest);
                break;
            }
            case 2: {
                // Mode 2 drives forward every tick and turns 22 degrees toward the target whenever
                // it is 23 degrees or more off.
                this.applyCommand(2, 1);
                int targetAngle = MathUtil.angleTo(0, -5000, this.target.posX - this.posX, this.target.posY - this.posY);
                if (Math.abs(this.angle - targetAngle) >= 23) {
                    // left is the counterclockwise arc and right the clockwise one. For example,
                    // angle 10 and target 350 give left 20 and right 340, so command 3 lowers the
                    // angle.
                    int left = (targetAngle > this.angle) ? this.angle + (360 - targetAngle) : this.angle - targetAngle;
                    int right = (targetAngle < this.angle) ? 360 - this.angle + targetAngle : targetAngle - this.angle;
                    if (left < right) {
                        this.applyCommand(3, 1);
                    } else {
                        this.applyCommand(4, 1);
                    }
                }
                long range = getRange();
                long dist = this.distanceTo(this.target);
                range *= range;
                // Stops driving and starts aiming once inside half of the squared range.
                if (dist * 100L / range < 50L) {
                    this.setMode(3, this.target);
                }
                break;
            }
            case 3: {
                int aimAngle = MathUtil.angleTo(0, -5000, this.target.posX - this.posX, this.target.posY - this.posY);
                int barrelAngle = MathUtil.wrap(this.angle + this.turretAngle, 0, 360);
                // The turret turns 2 degrees per tick until it is within 2 degrees of the target
                // bearing.
                if (Math.abs(aimAngle - barrelAngle) > 2) {
                    int left = (aimAngle > barrelAngle) ? barrelAngle + (360 - aimAngle) : barrelAngle - aimAngle;
                    int right = (aimAngle < barrelAngle) ? 360 - barrelAngle + aimAngle : aimAngle - barrelAngle;
                    if (left < right) {
                        this.applyCommand(7, 2);
                    } else {
                        this.applyCommand(8, 2);
                    }
                } else {
                    int targetX = -100;
                    int targetSize = -100;
                    // Rebuilds the scene's effect list so the target's on-screen marker, with its
                    // left edge and width, can be found.
                    Game.scene.buildEffects(this);
                    Vector effects = Game.scene.effects;
                    for (int i1 = effects.size(); --i1 >= 0; ) {
                        Effect e = (Effect)effects.elementAt(i1);
                        if (e.target == this.target) {
                            targetX = e.left;
                            targetSize = e.width;
                            break;
                        }
                    }
                    // A shot is computed only when a marker was found and the roll beats
                    // missChance; otherwise shotOffset is a random 200 to 1199.
                    if ((targetSize >= 0) && (MathUtil.randomBelow(100) >= Game.scene.missChance())) {
                        int margin = Display2.getFrameWidth(30, 0);
                        int lw = Display2.getFrameWidth(31, 0);
                        int barWidth = lw * Game.scene.slotCount;
                        // distance of the target's centre from the left edge of the centred bar
                        int offsetPx = targetX + (targetSize >> 1) - ((Display2.width - (margin * 2 + Game.scene.slotCount * lw)) / 2 + margin);
                        // Worked example: width 240, margin 10, lw 20 and 10 slots put the bar's
                        // left edge at (240 - 220) / 2 + 10 = 20. A marker at 110 with width 20
                        // has its centre at 120, giving offsetPx 100, percent 50 and shotOffset
                        // 600.
                        int percent = offsetPx * 100 / barWidth;
                        Game.scene.shotOffset = percent * 1200 / 100;
                        // Shifts the shot by a random spread, left or right with equal chance, on
                        // the same 0 to 1200 scale.
                        if (MathUtil.randomBelow(2) == 0) {
                            Game.scene.shotOffset -= 1200 * MathUtil.randomBelow(Game.scene.shotSpread()) / 100;
                        } else {
                            Game.scene.shotOffset += 1200 * MathUtil.randomBelow(Game.scene.shotSpread()) / 100;
                        }
                    } else {
                        Game.scene.shotOffset = 200 + MathUtil.randomBelow(1000);
                    }
                    this.charging = true;
                    this.setMode(4, this.target);
                    break;
                }
                break;
            }
            case 4: {
                // Mode 4 waits until the charge has fired and the arena is back in phase 2, then
                // releases the arena and ends the turn.
                if ((!this.charging) && (Game.scene.arena.phase == 2)) {
                    Game.scene.arena.setPhase(0);
                    this.setMode(5, null);
                }
                break;
            }
            case 5:
                return true;
            default:
                break;
        }
        return false;
    }

    public void setMode(int mode, GameContext target) {
        this.mode = mode;
        this.target = target;
        // tuning is the same object as Game.scene.arena.
        Tuning tuning = Game.scene.arena;
        switch (mode) {
            case 1:
                // Mode 1 clears both arena slots so no unit is driven or aimed by the keys.
                Game.scene.arena.active = null;
                Game.scene.arena.aiming = null;
                break;
            case 2:
                tuning.setPhase(1);
                Game.scene.arena.active = this;
                Game.scene.arena.camera.focus(this, true);
                break;
            case 3:
                tuning.setPhase(2);
                Game.scene.arena.aiming = this;
                Game.scene.arena.camera.focus(this, true);
                break;
            case 4:
            default:
                break;
        }
    }

    public void onCollide(Entity other) {
        if (other instanceof BaseSprite) {
            BaseSprite proj = (BaseSprite)other;
            GameContext shooter = Game.scene.arena.aiming;
            // Hits on units of the shooter's side are ignored. The shooter is whichever unit
            // currently holds the aiming slot.
            if (shooter.owner != this.owner) {
                int temp;
                if (proj.effect != null) {
                    // The game flags override the projectile's damage. noDamage is checked last,
                    // so it wins over both full-damage flags.
                    if (Game.fullDamageToFirst && (Game.scene instanceof Tower)
                            && (Game.scene.current == Game.scene.sideB)) {
                        proj.effect.damage = 100;
                    }
                    if (Game.fullDamageToSecond && (((Game.scene instanceof Tower)
                            && (Game.scene.current != Game.scene.sideB)) || (Game.scene instanceof GameScreen))) {
                        proj.effect.damage = 100;
                    }
                    if (Game.noDamage && (((Game.scene instanceof Tower)
                            && (Game.scene.current == Game.scene.sideB)) || (Game.scene instanceof GameScreen))) {
                        proj.effect.damage = 0;
                    }
                    // damage is a percentage of 10000; for example, 35 removes 3500 life.
                    temp = 10000 * proj.effect.damage / 100;
                } else {
                    temp = 0;
                }
                this.life -= temp;
                // The hit effect spawns even when no life is lost.
                Controller.spawnHit(this.posX, this.posY, proj.getKind(), !this.owner.active);
            }
        } else if ((!(other instanceof Obstacle))
                && (Game.scene.arena.active == this)) {
            int x = other.posX;
            int y = other.posY;
            int rotationPwr = 0;
            if (this.spin < 0) {
                // Push strength is half the spin plus 50, signed like the spin; for example, spin
                // 100 gives 100 and spin -100 gives -100.
                rotationPwr = (this.spin >> 1) - 50;
            } else if (this.spin > 0) {
                rotationPwr = (this.spin >> 1) + 50;
            }
            int rotationAngle = MathUtil.angleTo(0, -5000, other.posX - this.posX, other.posY - this.posY);
            if (rotationPwr < 0) {
                // Backward pushes point 180 degrees away, while the negative strength is still
                // passed as it is.
                rotationAngle = MathUtil.wrap(180 + rotationAngle, 0, 360);
            }
            other.push(rotationAngle, rotationPwr);
            // If the other entity did not move or has no spin, this unit returns to its previous
            // position and stops; otherwise its spin is held within ±125.
            if ((other.spin == 0) || ((other.posX == x) && (other.posY == y))) {
                this.posX = this.prevX;
                this.posY = this.prevY;
                this.spin = 0;
            } else if (Math.abs(this.spin) > 125) {
                if (this.spin > 125) {
                    this.spin = 125;
                } else if (this.spin < -125) {
                    this.spin = -125;
                }
            }
        }
    }

    public void alignHeading() {
        // Only in Tower scenes, and only for sideB, the heading snaps to the nearer of two
        // opposite directions chosen by KeyNames.orientation. For example, orientation 0 turns 300
        // into 0 and 200 into 180, and orientation 2 turns 200 into 270.
        if ((Game.scene instanceof Tower) && (this.owner == Game.scene.sideB)) {
            switch (KeyNames.orientation) {
                case 0:
                case 1:
                    if ((this.angle >= 270) || (this.angle < 90)) {
                        this.angle = 0;
                    } else {
                        this.angle = 180;
                    }
                    break;
                case 2:
                case 3:
                    if (this.angle >= 180) {
                        this.angle = 270;
                    } else {
                        this.angle = 90;
                    }
                    break;
            }
        }
    }

    public void destroy() {
        // Removes the unit from the world and from its side's list before the scene is told of the
        // loss.
        removeFromWorld();
        Game.scene.onUnitDestroyed(this);
        playEffect(175, 10);
        Controller.spawnExplosion(this.posX, this.posY, this.owner.active);
        Controller.spawnWreck(this, this.owner.active);
        SoundManager.playSound(MathUtil.randomBetween(10, 11));
    }

    /**
     * scheme 1 is hull movement, scheme 2 is turret rotation and scheme 3 starts the charge.
     * Commands outside each scheme's cases do nothing.
     */
    public void applyCommand(int command, int scheme) {
        switch (scheme) {
            case 1:
                switch (command) {
                    case 2:
                        if (this.spin < 250) {
                            int distance = Math.abs(this.spin);
                            // Accelerates by 20% of the current spin, at least 10, capped at 250;
                            // for example, spin 100 becomes 120 and spin 0 becomes 10.
                            this.spin += Math.max(10, distance * 20 / 100);
                            if (this.spin > 250) {
                                this.spin = 250;
                            }
                        }
                        // Setting targetAngle to the heading keeps the track animation running.
                        this.targetAngle = this.angle;
                        break;
                    case 3: {
                        int oldAngle = this.angle;
                        this.angle -= 22;
                        // Steps of 22 and an occasional extra degree land on multiples of 45; for
                        // example, 68 becomes 46, then 45.
                        if ((this.angle - 1) % 45 == 0) {
                            this.angle -= 1;
                        }
                        // A turn that would collide is undone before the angle is wrapped.
                        if (isBlocked(false, true, 0)) {
                            this.angle = oldAngle;
                        }
                        this.angle = MathUtil.wrap(this.angle, 0, 360);
                        this.targetAngle = this.angle;
                        break;
                    }
                    case 4: {
                        int oldAngle = this.angle;
                        this.angle += 22;
                        if ((this.angle + 1) % 45 == 0) {
                            this.angle += 1;
                        }
                        if (isBlocked(false, true, 0)) {
                            this.angle = oldAngle;
                        }
                        this.angle = MathUtil.wrap(this.angle, 0, 360);
                        this.targetAngle = this.angle;
                        break;
                    }
                    case 5:
                        if (this.spin > -250) {
                            int distance = Math.abs(this.spin);
                            this.spin -= Math.max(10, distance * 20 / 100);
                            if (this.spin < -250) {
                                this.spin = -250;
                            }
                        }
                        this.targetAngle = this.angle;
                        break;
                    case 6:
                    default:
                        break;
                }
                break;
            case 2:
                switch (command) {
                    case 7:
                        this.turretAngle = MathUtil.wrap(this.turretAngle - 2, 0, 360);
                        // The aim readout is shown for 120 after each turret step.
                        Game.scene.aimDisplayTimer = 120;
                        break;
                    case 8:
                        this.turretAngle = MathUtil.wrap(this.turretAngle + 2, 0, 360);
                        Game.scene.aimDisplayTimer = 120;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (command) {
                    case 6:
                        this.charging = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public int[] getOffset() {
        super.getOffset();
        // While aiming, the offset moves 70 units along the barrel direction.
        if (Game.scene.arena.aiming == this) {
            int temp = this.turretAngle + this.angle;
            int[] cannonOffset = MathUtil.rotate(0, -70, temp);
            this.offset[0] += cannonOffset[0];
            this.offset[1] += cannonOffset[1];
        }
        return this.offset;
    }

    public boolean isSelectable() {
        return true;
    }

    public void removeFromWorld() {
        super.removeFromWorld();
        // Removing the unit from its side's list keeps think's enemy scans and turn order from
        // seeing it.
        this.owner.units.removeElement(this);
    }

    public void resetLife() {
        this.life = 10000;
    }

    public void setPower(int power) {
        this.power = power;
    }

    private void initSprites() {
        this.shapes.removeAllElements();
        // Replaces every collision shape with one 21 by 28 rectangle.
        add(new Rect(0, 0, 21, 28));
    }

    /**
     * The write order here must match the read order in load exactly.
     */
    public void save(DataOutputStream out) throws IOException {
        super.save(out);
        // The owner is stored only as "is sideA", so load maps false to sideB.
        out.writeBoolean((this.owner == Game.scene.sideA));
        out.writeBoolean(this.upgraded);
        out.writeInt(this.mode);
        if (this.target != null) {
            out.writeInt(this.target.uid);
        } else {
            out.writeInt(-1);
        }
        out.writeInt(this.turretAngle);
        out.writeInt(this.life);
        out.writeInt(this.power);
        out.writeInt(this.uid);
        out.writeInt(this.stepCounter);
        out.writeInt(this.frame);
        out.writeInt(this.reloadTimer);
        out.writeInt(this.chargeTimer);
        out.writeInt(this.chargeStep);
        out.writeBoolean(this.charging);
        // The arena's active and aiming slots are stored as flags on the unit that held them.
        out.writeBoolean(Game.scene.arena.active == this);
        out.writeBoolean(Game.scene.arena.aiming == this);
    }

    protected void load(DataInputStream in) throws IOException {
        super.load(in);
        // Game.scene's sides and arena must already exist, because ownership and slots are
        // restored into them.
        if (in.readBoolean()) {
            this.owner = Game.scene.sideA;
        } else {
            this.owner = Game.scene.sideB;
        }
        this.upgraded = in.readBoolean();
        this.mode = in.readInt();
        // The target object is not restored here; only its uid is kept.
        this.savedTargetUid = in.readInt();
        this.turretAngle = in.readInt();
        this.life = in.readInt();
        this.power = in.readInt();
        this.uid = in.readInt();
        this.stepCounter = in.readInt();
        this.frame = in.readInt();
        this.reloadTimer = in.readInt();
        this.chargeTimer = in.readInt();
        this.chargeStep = in.readInt();
        this.charging = in.readBoolean();
        if (in.readBoolean()) {
            Game.scene.arena.active = this;
        }
        if (in.readBoolean()) {
            Game.scene.arena.aiming = this;
        }
        // Relinks the first projectile effect, and then the first scene effect, that recorded this
        // unit's uid.
        Vector projectiles = Game.scene.arena.projectiles;
        int len = projectiles.size();
        for (int i = 0; i < len; i++) {
            Effect effect = ((BaseSprite)projectiles.elementAt(i)).effect;
            if ((effect != null) && (effect.targetUid == this.uid)) {
                effect.setTarget(this);

                break;
            }
        }
        if (Game.scene.effects != null) {
            len = Game.scene.effects.size();
            for (int i = 0; i < len; i++) {
                Effect e = (Effect)Game.scene.effects.elementAt(i);
                if ((e != null) && (e.targetUid == this.uid)) {
                    e.setTarget(this);
                    break;
                }
            }
        }
        // Shapes are not saved, so the collision rectangle is rebuilt.
        initSprites();
    }

    public static GameContext readFrom(DataInputStream in) throws IOException {
        // The private constructor leaves every field for load to fill.
        GameContext unit = new GameContext();
        unit.load(in);
        return unit;
    }

    public int getSize() {
        // The larger side of image 8, frame 0, scaled by 100 into world units.
        return Math.max(Display2.getFrameWidth(8, 0), Display2.getFrameHeight(8, 0)) * 100;
    }
}
