package rabbit.dcs;

/**
 * Receives the converted bytes from Dcs.convert*; a non-zero answer stops the conversion and is
 * returned by it.
 */
public interface ConvertWriter{
    /**
     * Called once with the whole output, so length equals buffer.length.
     */
    public	int	write(byte[] buffer, int length, Object userInfo);
}
