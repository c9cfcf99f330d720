/*
 * Holds a preset of up to three colors (cS, cC, cE) plus a single-color flag, and check compares
 * two presets by value.
 */
package com.fentanor.photowidget.item;

public class ItemColorDefault {
    public int cS, cC, cE;
    public boolean single;

    public ItemColorDefault(int cS, int cC, int cE) {
        this.cS = cS;
        this.cC = cC;
        this.cE = cE;
        this.single = false;
    }

    public ItemColorDefault(int cS) {
        this.cS = cS;
        this.single = true;
    }

    public int[] getColors() {
        // A zero cC means there is no middle color, so the single-color constructor yields {cS,
        // 0}.
        if (cC == 0) {
            return new int[]{cS, cE};
        }
        return new int[]{cS, cC, cE};
    }

    public boolean check(ItemColorDefault other) {
        return other.single == single && other.cS == cS && other.cC == cC && other.cE == cE;
    }
}
