/*
 * A point particle moved in fixed 20 ms ticks. Each advance lowers its remaining lifetime by 20,
 * adds gravity to its vertical velocity, then moves it by velocity times 0.02 s.
 */
package avalon.chattingkeyboard.particle;

public class Particle {
    private float x;
    private float y;
    private float velocityX;
    private float velocityY;
    private int remainingTime;

    public Particle(float x, float y, float velocityX, float velocityY, int remainingTime) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.remainingTime = remainingTime;
    }

    public void advance() {
        // Clamped so the lifetime never goes negative, e.g. 30 becomes 10, then 0.
        if(this.remainingTime >= 20) {
            this.remainingTime -= 20;
        } else {
            this.remainingTime = 0;
        }

        // Velocity changes before position, so a particle at rest already moves down 0.2 on its
        // first step.
        velocityY += 10.0f;
        this.x += this.velocityX * 20 / 1000;
        this.y += this.velocityY * 20 / 1000;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public int getRemainingTime() {
        return this.remainingTime;
    }
}
