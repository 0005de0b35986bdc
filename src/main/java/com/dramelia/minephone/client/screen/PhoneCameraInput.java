/*
 * Holds the phone camera's movement-key states in static fields and turns them into either an
 * Input or a normalized movement vector. Turning the holder inactive also clears every key flag.
 */
package com.dramelia.minephone.client.screen;

import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public final class PhoneCameraInput {
    private static boolean active, forward, backward, left, right, jump, shift, sprint;
    private PhoneCameraInput() {}

    public static void set(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift, boolean sprint) {
        PhoneCameraInput.forward = forward;
        PhoneCameraInput.backward = backward;
        PhoneCameraInput.left = left;
        PhoneCameraInput.right = right;
        PhoneCameraInput.jump = jump;
        PhoneCameraInput.shift = shift;
        PhoneCameraInput.sprint = sprint;
    }

    public static void clear() {
        set(false, false, false, false, false, false, false);
    }

    /**
     * Clearing on deactivate means no key stays held once the camera is off.
     */
    public static void setActive(boolean value) {
        active = value;
        if (!value) {
            clear();
        }
    }

    public static boolean active() {
        return active;
    }

    public static Input keyPresses() {
        return new Input(forward, backward, left, right, jump, shift, sprint);
    }

    /**
     * Left counts as +x. Forward plus left gives (1,1), normalized to about (0.707,0.707).
     * Opposite keys cancel out, and a zero vector returns Vec2.ZERO without being normalized.
     */
    public static Vec2 moveVector() {
        float x = (left ? 1 : 0) - (right ? 1 : 0);
        float y = (forward ? 1 : 0) - (backward ? 1 : 0);
        Vec2 vec = new Vec2(x, y);
        return vec.lengthSquared() > 0 ? vec.normalized() : Vec2.ZERO;
    }
}
