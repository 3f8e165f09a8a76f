/*
 * One eagerly created instance, shared through getInstance; it holds no state.
 */
package com.gartelix.tetroblock.sprite;

public class DeleteSprite {

    private static DeleteSprite mInstance = new DeleteSprite();

    public static DeleteSprite getInstance() {
        return mInstance;
    }

}
