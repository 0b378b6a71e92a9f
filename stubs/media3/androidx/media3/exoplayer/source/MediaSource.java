// Stand-in for androidx.media3 (not served by Maven Central): marker contract for media sources and their factories; it decodes and renders nothing.
package androidx.media3.exoplayer.source;

public interface MediaSource {
  interface Factory {}
}
