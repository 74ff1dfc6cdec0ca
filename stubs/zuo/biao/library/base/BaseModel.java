/*
 * Stand-in for the model base class of the ZuoBiao Android library, which no registry serves.
 */
package zuo.biao.library.base;

public abstract class BaseModel {

    /** A model is correct when there is one. */
    public static boolean isCorrect(BaseModel model) {
        return model != null;
    }
}
