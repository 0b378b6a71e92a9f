// Stand-in for androidx.media3 (not served by Maven Central): immutable track-selection constraints (disabled types, overrides); it decodes and renders nothing.
package androidx.media3.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Immutable disabled track types and per-group overrides, edited through a copying Builder.
 */
public final class TrackSelectionParameters {
  public static final TrackSelectionParameters DEFAULT = new TrackSelectionParameters(new LinkedHashSet<>(), new LinkedHashMap<>());
  public final Set<Integer> disabledTrackTypes;
  /**
   * Keys match by identity, since this stub's TrackGroup lacks media3's equals over id and
   * formats.
   */
  public final Map<TrackGroup, TrackSelectionOverride> overrides;

  private TrackSelectionParameters(Set<Integer> disabled, Map<TrackGroup, TrackSelectionOverride> overrides) {
    this.disabledTrackTypes = Collections.unmodifiableSet(new LinkedHashSet<>(disabled));
    this.overrides = Collections.unmodifiableMap(new LinkedHashMap<>(overrides));
  }

  public Builder buildUpon() { return new Builder(this); }

  public static final class Builder {
    private final Set<Integer> disabled;
    private final Map<TrackGroup, TrackSelectionOverride> overrides;

    private Builder(TrackSelectionParameters p) { disabled = new LinkedHashSet<>(p.disabledTrackTypes); overrides = new LinkedHashMap<>(p.overrides); }

    public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
      if (disabled) this.disabled.add(trackType); else this.disabled.remove(trackType);
      return this;
    }

    public Builder setOverrideForType(TrackSelectionOverride override) {
      overrides.values().removeIf(o -> o.getType() == override.getType());
      overrides.put(override.mediaTrackGroup, override);
      return this;
    }

    public Builder clearOverridesOfType(int trackType) {
      overrides.values().removeIf(o -> o.getType() == trackType);
      return this;
    }

    public TrackSelectionParameters build() { return new TrackSelectionParameters(disabled, overrides); }
  }
}
