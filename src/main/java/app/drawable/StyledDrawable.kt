/*
 * DrawableState carries no fields; the layers only receive it and keep it.
 */
package app.drawable

/**
 * A drawable drawn in layers; its state is what each shape layer of app.shape draws from.
 */
class StyledDrawable {
    class DrawableState
}
