// Stand-in of the game's Vec2, for running the mod here.
package net.minecraft.world.phys;

public class Vec2 {
	public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
	public final float x;
	public final float y;

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float lengthSquared() {
		return x * x + y * y;
	}

	public Vec2 normalized() {
		float length = (float) Math.sqrt(lengthSquared());
		return length < 1.0E-4F ? ZERO : new Vec2(x / length, y / length);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
