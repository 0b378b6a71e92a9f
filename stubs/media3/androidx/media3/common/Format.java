// Stand-in for androidx.media3 (not served by Maven Central): descriptive metadata of one track (id, label, language, MIME type); it decodes and renders nothing.
package androidx.media3.common;

public final class Format {
  public final String id, label, language, sampleMimeType;

  private Format(Builder b) { id = b.id; label = b.label; language = b.language; sampleMimeType = b.sampleMimeType; }

  public static final class Builder {
    private String id, label, language, sampleMimeType;
    public Builder setId(String id) { this.id = id; return this; }
    public Builder setLabel(String label) { this.label = label; return this; }
    public Builder setLanguage(String language) { this.language = language; return this; }
    public Builder setSampleMimeType(String sampleMimeType) { this.sampleMimeType = sampleMimeType; return this; }
    public Format build() { return new Format(this); }
  }
}
