package dalnovex.xiaoli.jiarebang.beans;

/**
 * One entry of a pond feeder's feeding plan (the device's "fp" JSON array): the time of day the
 * feeder runs and how long it feeds.
 */
public class FeederWeiShiModel {
    /** hour of the feeding time, 0-23 */
    private int h;
    /** minute of the feeding time, 0-59 */
    private int m;
    /** feeding duration, same unit as the device's single-feed value "fc" */
    private int fc;

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public int getFc() {
        return fc;
    }

    public void setFc(int fc) {
        this.fc = fc;
    }
}
