package rabbit.dcs;

/**
 * Called once by Dcs.convert* with the source type before anything is written; an answer other
 * than OBS_CONTINUE ends the conversion.
 */
public interface ConvertObserver{
    /**
     * sts is the source type, given or judged; userInfo passes through unchanged.
     */
    public	int	observe(int sts, Object userInfo);
}
