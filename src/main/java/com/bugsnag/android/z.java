/*
 * Writes a throwable and every throwable in its cause chain, outermost first, to an e0 writer
 * through the toStream method of e0.a. Each entry carries the error class, the localized message,
 * the shared type string and the stack frames together with the project packages read from the
 * config. The setters let a caller change the type and the package list before streaming.
 */
package com.bugsnag.android;

import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * Encapsulates a set of errors, including the causes of a top-level throwable
 */
class z implements e0.a {

    private final Throwable throwable;
    private String type;
    private String[] projectPackages;

    z(n config, Throwable throwable) {
        this.throwable = throwable;
        // Every entry written later uses this value unless a(String) replaces it first.
        this.type = "android";
        this.projectPackages = config.u();
    }

    private String getErrorClass(@NonNull Throwable throwable) {
        String errorClass;

        // For i throwables the name comes from i.a() instead of the runtime class.
        if (throwable instanceof i) {
            errorClass = ((i) throwable).a();
        } else {
            errorClass = throwable.getClass().getName();
        }

        return errorClass;
    }

    private void writeError(@NonNull e0 writer,
                            String errorClass, String message,
                            StackTraceElement[] stacktrace) throws IOException {
        writer.c();

        writer.a("errorClass").b(errorClass);
        writer.a("message").b(message);
        writer.a("type").b(type);

        // The frames go out wrapped in q0 together with the current project package list.
        q0 st = new q0(stacktrace, projectPackages);
        writer.a("stacktrace").a(st);

        writer.e();
    }

    @Override
    public void toStream(@NonNull e0 writer) throws IOException {
        // b() and d() enclose the whole chain, and c() and e() in writeError enclose each entry,
        // so these calls have to stay paired.
        writer.b();
        Throwable currentThrowable = throwable;
        while (currentThrowable != null) {
            // A cause that implements e0.a writes its own entry in place of the generic one.
            if (currentThrowable instanceof e0.a) {
                ((e0.a) currentThrowable).toStream(writer);
            } else {
                String errorClass = getErrorClass(currentThrowable);
                String errorMessage = currentThrowable.getLocalizedMessage();
                StackTraceElement[] frames = currentThrowable.getStackTrace();
                writeError(writer, errorClass, errorMessage, frames);
            }
            // One entry is written per throwable. For example, a wrapper around an IOException
            // gives two entries, with the wrapper first.
            currentThrowable = currentThrowable.getCause();
        }
        writer.d();
    }

    Throwable a() {
        return throwable;
    }

    String b() {
        return type;
    }

    void a(@NonNull String type) {
        this.type = type;
    }

    void a(String[] projectPackages) {
        this.projectPackages = projectPackages;
    }
}
