// Stand-in for TensorFlow Lite's Interpreter (the real one needs a native library the JVM lacks):
// the model is accepted and every run fills the outputs with zeros, i.e. an SSD detector sees
// zero detections.
package org.tensorflow.lite;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Map;

public final class Interpreter implements AutoCloseable {
    /** Accepted and ignored by the stand-in. */
    public static class Options {
        public Options setNumThreads(int numThreads) {
            return this;
        }
    }

    private boolean closed;

    public Interpreter(ByteBuffer model) {
        this(model, null);
    }

    /** model: the .tflite bytes, typically a MappedByteBuffer of the asset. */
    public Interpreter(ByteBuffer model, Options options) {
        if (model == null || model.capacity() == 0) throw new IllegalArgumentException("Model ByteBuffer is empty");
    }

    public void run(Object input, Object output) {
        check();
        clear(output);
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        check();
        if (inputs == null || inputs.length == 0) throw new IllegalArgumentException("Inputs should not be null or empty.");
        if (outputs == null || outputs.isEmpty()) throw new IllegalArgumentException("Input error: Outputs should not be null or empty.");
        for (Object out : outputs.values()) clear(out);
    }

    @Override
    public void close() {
        closed = true;
    }

    private void check() {
        if (closed) throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
    }

    /** Zeros a (nested) primitive array or a ByteBuffer. */
    private static void clear(Object out) {
        if (out == null) return;
        if (out instanceof ByteBuffer) {
            ByteBuffer b = (ByteBuffer) out;
            b.clear();
            while (b.hasRemaining()) b.put((byte) 0);
            b.rewind();
        } else if (out.getClass().isArray()) {
            int n = Array.getLength(out);
            boolean nested = out.getClass().getComponentType().isArray();
            for (int i = 0; i < n; i++) {
                if (nested) clear(Array.get(out, i));
                else if (out instanceof float[]) ((float[]) out)[i] = 0f;
                else if (out instanceof int[]) ((int[]) out)[i] = 0;
                else if (out instanceof long[]) ((long[]) out)[i] = 0L;
                else if (out instanceof byte[]) ((byte[]) out)[i] = 0;
            }
        }
    }
}
