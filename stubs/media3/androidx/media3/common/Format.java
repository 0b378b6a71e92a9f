// Stand-in for androidx.media3 (not served by Maven Central): descriptive metadata of one track (label, language, MIME type); it decodes and renders nothing.
package androidx.media3.common;

public final class Format {
  public final String label, language, sampleMimeType;

  private Format(Builder b) { label = b.label; language = b.language; sampleMimeType = b.sampleMimeType; }

  public static final class Builder {
    private String label, language, sampleMimeType;
    public Builder setLabel(String label) { this.label = label; return this; }
    public Builder setLanguage(String language) { this.language = language; return this; }
    public Builder setSampleMimeType(String sampleMimeType) { this.sampleMimeType = sampleMimeType; return this; }
    public Format build() { return new Format(this); }
  }
}
