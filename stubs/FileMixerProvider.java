/*
 * Stand-in for a sound card, for machines that have none. It is no part of the MIDlet: the build
 * puts it on the classpath of the tests and of the README's start command. While the system
 * property stubs.audio.out names a file, Java Sound finds this mixer; its lines take what is
 * written at the real-time rate of their format and append the bytes to that file.
 */
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class FileMixerProvider extends MixerProvider {
    static final Mixer.Info MIXER_INFO = new Mixer.Info("File mixer", "stubs", "Writes to stubs.audio.out", "1") {};
    static final Line.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, (AudioFormat) null);

    public Mixer.Info[] getMixerInfo() {
        return System.getProperty("stubs.audio.out") == null ? new Mixer.Info[0] : new Mixer.Info[] {MIXER_INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != MIXER_INFO) throw new IllegalArgumentException("not this provider's mixer: " + info);
        return new FileMixer();
    }

    static class FileMixer implements Mixer {
        public Mixer.Info getMixerInfo() { return MIXER_INFO; }
        public boolean isLineSupported(Line.Info info) { return info.getLineClass() == SourceDataLine.class; }
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
            return new FileLine();
        }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE_INFO}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
        public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronization"); }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    /** A line that appends what it is given to the file, no faster than the format plays it. */
    static class FileLine implements SourceDataLine {
        private AudioFormat format;
        private int bufferSize;
        private FileOutputStream out;
        private boolean running;
        private long frames;
        private long startNanos;

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            try {
                out = new FileOutputStream(System.getProperty("stubs.audio.out"), true);
            } catch (IOException e) {
                throw new LineUnavailableException(e.toString());
            }
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : format.getFrameSize() * (int) format.getFrameRate() / 10;
        }

        public void open(AudioFormat format) throws LineUnavailableException { open(format, AudioSystem.NOT_SPECIFIED); }

        public synchronized void start() {
            if (!running) startNanos = System.nanoTime() - getMicrosecondPosition() * 1000;
            running = true;
        }

        public synchronized void stop() { running = false; }

        /** Appends the bytes, then sleeps until the frames written so far have played. */
        public int write(byte[] b, int off, int len) {
            // Unlike a Java Sound line, this write takes bytes whether or not start was called,
            // never checks that len is a whole number of frames, and waits on timing, not buffer
            // space.
            try {
                out.write(b, off, len);
                frames += len / format.getFrameSize();
                long wait = startNanos + getMicrosecondPosition() * 1000 - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (IOException e) {
                return 0;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return len;
        }

        public void close() {
            running = false;
            try {
                if (out != null) out.close();
            } catch (IOException e) { }
            out = null;
        }

        public boolean isOpen() { return out != null; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return bufferSize; }
        /**
         * Always the whole buffer, where a Java Sound line gives the free space left.
         */
        public int available() { return bufferSize; }
        public long getLongFramePosition() { return frames; }
        public int getFramePosition() { return (int) frames; }
        public long getMicrosecondPosition() { return (long) (frames * 1000000L / format.getFrameRate()); }
        /**
         * Returns at once, where Java Sound's drain waits until queued data has played.
         */
        public void drain() { }
        public void flush() { }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return LINE_INFO; }
        /**
         * Throws, where Java Sound's open() opens the line in a default format.
         */
        public void open() throws LineUnavailableException { throw new IllegalStateException("needs a format: open(AudioFormat)"); }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are ignored, so no OPEN, START, STOP or CLOSE events are sent, unlike Java
         * Sound lines.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}
