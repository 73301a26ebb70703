/*
 * Wraps Gson deserialization for types that implement PostDeserializable or Verifiable. The
 * wrapping adapter reads through the next adapter in the chain, returns null for objects whose
 * isValid() is false, and calls doAfterDeserialize() on the objects it keeps. Other types get the
 * delegate adapter unchanged, and writing always goes straight to the delegate.
 */
package com.welnetra.base.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DeserializeHookAdapterFactory implements TypeAdapterFactory {

    private boolean needsHook(Class klass) {
        return PostDeserializable.class.isAssignableFrom(klass) || Verifiable.class.isAssignableFrom(klass);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Asking for the delegate that skips this factory stops the wrapper from getting itself
        // back and recursing.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
        if (needsHook(typeToken.getRawType())) {
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    T obj = delegate.read(in);

                    // Validation runs before the hook, so an invalid object never has
                    // doAfterDeserialize() called. A null read fails both instanceof checks and is
                    // returned as null.
                    if (obj instanceof Verifiable) {
                        if (!((Verifiable) obj).isValid()) {
                            return null;
                        }
                    }

                    if (obj instanceof PostDeserializable) {
                        ((PostDeserializable)obj).doAfterDeserialize();
                    }
                    return obj;
                }
            };
        }
        return delegate;
    }
}
