package pack;

/**
 * One fighter: its feet position, step, pose, charge and health. GameCanvas moves and scores it.
 */
public final class Sprite {

    int x;
    int y;
    int speed;
    int pose;
    int charge;
    // The charge bar is drawn maxCharge px wide under a health bar of up to 70 px, and charge
    // grows by 2, so it is kept even.
    int maxCharge = 20;
    int health;
    int maxHealth;
    boolean alive;
    boolean struck;
    boolean fullCharge;

    /**
     * init leaves health, maxHealth, struck and fullCharge unchanged, so they must be set
     * separately.
     */
    public final void init(int x, int y, int speed, int pose, int charge, boolean alive) {
        this.x = x;
        this.y = y;
        this.speed = speed;
        this.pose = pose;
        this.charge = charge;
        this.alive = alive;
    }
}
