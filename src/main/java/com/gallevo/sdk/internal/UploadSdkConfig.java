/*
 * Immutable Thrift struct holding upload settings: which data types are enabled, when and how
 * often uploads happen, Wi-Fi and summary-only limits, and per-type and event upload configs.
 * Instances come only from UploadSdkConfigBuilder, which supplies defaults for the scalar flags.
 * The nested adapter reads fields by id from a Protocol into a builder and writes the non-null
 * fields back under the same ids. equals, hashCode and toString cover the same eleven fields that
 * the reader switch, the writer and reset handle, so all six must change together.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.Nullable;

import com.microsoft.thrifty.Adapter;
import com.microsoft.thrifty.Struct;
import com.microsoft.thrifty.StructBuilder;
import com.microsoft.thrifty.TType;
import com.microsoft.thrifty.protocol.FieldMetadata;
import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.util.ProtocolUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UploadSdkConfig implements Struct {
  /**
   * Shared adapter with no state, used by write and by any caller decoding this struct from a
   * Protocol.
   */
  public static final Adapter<UploadSdkConfig, UploadSdkConfigBuilder> ADAPTER = new UploadSdkConfigAdapter();

  /**
   * List of enabled data types.
   */
  @Nullable
  public final List<DataType> enabledTypes;

  /**
   * Defaults to true when the field is absent from the wire or never set on the builder.
   */
  @Nullable
  public final Boolean uploadAtEndOfTrip;

  /**
   * Defaults to 60 when not supplied.
   */
  @Nullable
  public final Integer uploadFrequencyMinutes;

  /**
   * DataPointFetcher copies this onto each TripSummary; it defaults to false.
   */
  @Nullable
  public final Boolean summaryOnly;

  @Nullable
  public final Boolean fullUploadOnAccident;

  @Nullable
  public final Boolean uploadOnlyOnWifi;

  /**
   * Map keyed by DataType, read from field 7 and written with I32 keys and struct values.
   */
  @Nullable
  public final Map<DataType, DataTypeUploadConfig> enabledTypesConfig;

  /**
   * Field 8, a list of DataTypeUploadConfig structs that is carried separately from the map in
   * field 7.
   */
  @Nullable
  public final List<DataTypeUploadConfig> enabledTypesUploadConfig;

  @Nullable
  public final Boolean uploadRawDataOnFeedback;

  /**
   * Field 10, a list of DebugDataTypeUploadConfig structs that is read and written element by
   * element with that type's adapter.
   */
  @Nullable
  public final List<DebugDataTypeUploadConfig> enabledDebugDataTypesUploadConfig;

  @Nullable
  public final EventDataUploadConfig eventDataUploadConfig;

  /**
   * Collections are wrapped in read-only views, so the lists and map cannot be changed through the
   * struct. A null stays null rather than becoming empty.
   */
  private UploadSdkConfig(UploadSdkConfigBuilder builder) {
    this.enabledTypes = builder.enabledTypes == null ? null : Collections.unmodifiableList(builder.enabledTypes);
    this.uploadAtEndOfTrip = builder.uploadAtEndOfTrip;
    this.uploadFrequencyMinutes = builder.uploadFrequencyMinutes;
    this.summaryOnly = builder.summaryOnly;
    this.fullUploadOnAccident = builder.fullUploadOnAccident;
    this.uploadOnlyOnWifi = builder.uploadOnlyOnWifi;
    this.enabledTypesConfig = builder.enabledTypesConfig == null ? null : Collections.unmodifiableMap(builder.enabledTypesConfig);
    this.enabledTypesUploadConfig = builder.enabledTypesUploadConfig == null ? null : Collections.unmodifiableList(builder.enabledTypesUploadConfig);
    this.uploadRawDataOnFeedback = builder.uploadRawDataOnFeedback;
    this.enabledDebugDataTypesUploadConfig = builder.enabledDebugDataTypesUploadConfig == null ? null : Collections.unmodifiableList(builder.enabledDebugDataTypesUploadConfig);
    this.eventDataUploadConfig = builder.eventDataUploadConfig;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (!(other instanceof UploadSdkConfig)) {
      return false;
    }

    UploadSdkConfig o = (UploadSdkConfig) other;
    // A field matches if both references are the same, including both null, or if the left side is
    // non-null and equals the right. A null on only one side makes the configs unequal.
    return (this.enabledTypes == o.enabledTypes || (this.enabledTypes != null && this.enabledTypes.equals(o.enabledTypes)))
        && (this.uploadAtEndOfTrip == o.uploadAtEndOfTrip || (this.uploadAtEndOfTrip != null && this.uploadAtEndOfTrip.equals(o.uploadAtEndOfTrip)))
        && (this.uploadFrequencyMinutes == o.uploadFrequencyMinutes || (this.uploadFrequencyMinutes != null && this.uploadFrequencyMinutes.equals(o.uploadFrequencyMinutes)))
        && (this.summaryOnly == o.summaryOnly || (this.summaryOnly != null && this.summaryOnly.equals(o.summaryOnly)))
        && (this.fullUploadOnAccident == o.fullUploadOnAccident || (this.fullUploadOnAccident != null && this.fullUploadOnAccident.equals(o.fullUploadOnAccident)))
        && (this.uploadOnlyOnWifi == o.uploadOnlyOnWifi || (this.uploadOnlyOnWifi != null && this.uploadOnlyOnWifi.equals(o.uploadOnlyOnWifi)))
        && (this.enabledTypesConfig == o.enabledTypesConfig || (this.enabledTypesConfig != null && this.enabledTypesConfig.equals(o.enabledTypesConfig)))
        && (this.enabledTypesUploadConfig == o.enabledTypesUploadConfig || (this.enabledTypesUploadConfig != null && this.enabledTypesUploadConfig.equals(o.enabledTypesUploadConfig)))
        && (this.uploadRawDataOnFeedback == o.uploadRawDataOnFeedback || (this.uploadRawDataOnFeedback != null && this.uploadRawDataOnFeedback.equals(o.uploadRawDataOnFeedback)))
        && (this.enabledDebugDataTypesUploadConfig == o.enabledDebugDataTypesUploadConfig || (this.enabledDebugDataTypesUploadConfig != null && this.enabledDebugDataTypesUploadConfig.equals(o.enabledDebugDataTypesUploadConfig)))
        && (this.eventDataUploadConfig == o.eventDataUploadConfig || (this.eventDataUploadConfig != null && this.eventDataUploadConfig.equals(o.eventDataUploadConfig)));
  }

  @Override
  public int hashCode() {
    // Each field is XORed into the running value, and the result is multiplied by a fixed
    // constant, with int overflow wrapping. Null fields contribute 0, so a config with every field
    // null hashes to the seed multiplied by the constant eleven times.
    int hash = 16777619;
    hash = (hash ^ (this.enabledTypes == null ? 0 : this.enabledTypes.hashCode())) * -2128831035;
    hash = (hash ^ (this.uploadAtEndOfTrip == null ? 0 : this.uploadAtEndOfTrip.hashCode())) * -2128831035;
    hash = (hash ^ (this.uploadFrequencyMinutes == null ? 0 : this.uploadFrequencyMinutes.hashCode())) * -2128831035;
    hash = (hash ^ (this.summaryOnly == null ? 0 : this.summaryOnly.hashCode())) * -2128831035;
    hash = (hash ^ (this.fullUploadOnAccident == null ? 0 : this.fullUploadOnAccident.hashCode())) * -2128831035;
    hash = (hash ^ (this.uploadOnlyOnWifi == null ? 0 : this.uploadOnlyOnWifi.hashCode())) * -2128831035;
    hash = (hash ^ (this.enabledTypesConfig == null ? 0 : this.enabledTypesConfig.hashCode())) * -2128831035;
    hash = (hash ^ (this.enabledTypesUploadConfig == null ? 0 : this.enabledTypesUploadConfig.hashCode())) * -2128831035;
    hash = (hash ^ (this.uploadRawDataOnFeedback == null ? 0 : this.uploadRawDataOnFeedback.hashCode())) * -2128831035;
    hash = (hash ^ (this.enabledDebugDataTypesUploadConfig == null ? 0 : this.enabledDebugDataTypesUploadConfig.hashCode())) * -2128831035;
    hash = (hash ^ (this.eventDataUploadConfig == null ? 0 : this.eventDataUploadConfig.hashCode())) * -2128831035;
    return hash;
  }

  @Override
  public String toString() {
    // Labels use the snake_case wire field names rather than the Java names.
    return MessageUtils.newStringBuilder("UploadSdkConfig{enabled_types=").append(enabledTypes)
        .append(", upload_at_end_of_trip=").append(uploadAtEndOfTrip)
        .append(", upload_frequency_minutes=").append(uploadFrequencyMinutes)
        .append(", summary_only=").append(summaryOnly)
        .append(", full_upload_on_accident=").append(fullUploadOnAccident)
        .append(", upload_only_on_wifi=").append(uploadOnlyOnWifi)
        .append(", enabled_types_config=").append(enabledTypesConfig)
        .append(", enabled_types_upload_config=").append(enabledTypesUploadConfig)
        .append(", upload_raw_data_on_feedback=").append(uploadRawDataOnFeedback)
        .append(", enabled_debug_data_types_upload_config=").append(enabledDebugDataTypesUploadConfig)
        .append(", event_data_upload_config=").append(eventDataUploadConfig)
        .append("}")
        .toString();
  }

  @Override
  public void write(Protocol protocol) throws IOException {
    // Delegates to the adapter so that direct writes and writes through ADAPTER produce the same
    // encoding.
    ADAPTER.write(protocol, this);
  }

  /**
   * Private nested adapter; ADAPTER is its only instance.
   */
  private static final class UploadSdkConfigAdapter implements Adapter<UploadSdkConfig, UploadSdkConfigBuilder> {

    private UploadSdkConfigAdapter() {
    }

    @Override
    public UploadSdkConfig read(Protocol protocol) throws IOException {
      // Starting from a fresh builder means any field missing on the wire keeps the builder
      // default. For example, a message with only field 3 set to 15 yields uploadAtEndOfTrip true,
      // uploadFrequencyMinutes 15 and enabledTypes null.
      return read(protocol, new UploadSdkConfigBuilder());
    }

    /**
     * Values already on a caller-supplied builder survive for any field the message lacks, and
     * reset returns them to the defaults.
     */
    @Override
    public UploadSdkConfig read(Protocol protocol, UploadSdkConfigBuilder builder) throws IOException {
      protocol.readStructBegin();
      // Fields may arrive in any order; the loop dispatches on field id until it meets a STOP
      // marker.
      while (true) {
        FieldMetadata field = protocol.readFieldBegin();
        // STOP is detected by the type id, not the field id.
        if (field.typeId == TType.STOP) {
          break;
        }
        switch (field.fieldId) {
          case 1:
            // A known id with an unexpected wire type is skipped rather than parsed, leaving the
            // builder value unchanged. Every case below follows this rule.
            if (field.typeId == TType.LIST) {
              {
                ListMetadata listMetadata = protocol.readListBegin();
                // Capacity comes from the declared list size, and each element is an I32 turned
                // back into a DataType through findByValue.
                List<DataType> _list = new ArrayList<>(listMetadata.size);
                for(int _i = 0; _i < listMetadata.size; _i++) {
                  DataType _item;
                  _item = DataType.findByValue(protocol.readI32());
                  _list.add(_item);
                }
                protocol.readListEnd();
                // The new list replaces any earlier value, so a repeated field id keeps only its
                // last occurrence.
                builder.enabledTypes = _list;
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 2:
            if (field.typeId == TType.BOOL) {
              builder.uploadAtEndOfTrip = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 3:
            if (field.typeId == TType.I32) {
              builder.uploadFrequencyMinutes = protocol.readI32();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 4:
            if (field.typeId == TType.BOOL) {
              builder.summaryOnly = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 5:
            if (field.typeId == TType.BOOL) {
              builder.fullUploadOnAccident = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 6:
            if (field.typeId == TType.BOOL) {
              builder.uploadOnlyOnWifi = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 7:
            if (field.typeId == TType.MAP) {
              {
                MapMetadata mapMetadata = protocol.readMapBegin();
                // Keys are I32 data type values, and values are nested DataTypeUploadConfig
                // structs read by their own adapter. A key that appears twice keeps the later
                // value.
                Map<DataType, DataTypeUploadConfig> _map = new HashMap<>(mapMetadata.size);
                for(int _i = 0; _i < mapMetadata.size; _i++) {
                  DataType _key;
                  DataTypeUploadConfig _val;
                  _key = DataType.findByValue(protocol.readI32());
                  _val = DataTypeUploadConfig.ADAPTER.read(protocol);
                  _map.put(_key, _val);
                }
                protocol.readMapEnd();
                builder.enabledTypesConfig = _map;
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 8:
            if (field.typeId == TType.LIST) {
              {
                ListMetadata listMetadata = protocol.readListBegin();
                List<DataTypeUploadConfig> _list = new ArrayList<>(listMetadata.size);
                for(int _i = 0; _i < listMetadata.size; _i++) {
                  DataTypeUploadConfig _item;
                  _item = DataTypeUploadConfig.ADAPTER.read(protocol);
                  _list.add(_item);
                }
                protocol.readListEnd();
                builder.enabledTypesUploadConfig = _list;
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 9:
            if (field.typeId == TType.BOOL) {
              builder.uploadRawDataOnFeedback = protocol.readBool();
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 10:
            if (field.typeId == TType.LIST) {
              {
                ListMetadata listMetadata = protocol.readListBegin();
                List<DebugDataTypeUploadConfig> _list = new ArrayList<>(listMetadata.size);
                for(int _i = 0; _i < listMetadata.size; _i++) {
                  DebugDataTypeUploadConfig _item;
                  _item = DebugDataTypeUploadConfig.ADAPTER.read(protocol);
                  _list.add(_item);
                }
                protocol.readListEnd();
                builder.enabledDebugDataTypesUploadConfig = _list;
              }
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          case 11:
            // Field 11 is a single nested struct, decoded by EventDataUploadConfig's adapter.
            if (field.typeId == TType.STRUCT) {
              builder.eventDataUploadConfig = EventDataUploadConfig.ADAPTER.read(protocol);
            } else {
              ProtocolUtil.skip(protocol, field.typeId);
            }
            break;
          default:
            // Unknown field ids are skipped, so messages carrying newer fields still decode.
            ProtocolUtil.skip(protocol, field.typeId);
            break;
        }
        protocol.readFieldEnd();
      }
      protocol.readStructEnd();
      // build wraps the builder's collections, so the result holds what was read plus the defaults
      // for everything else.
      return builder.build();
    }

    @Override
    public void write(Protocol protocol, UploadSdkConfig struct) throws IOException {
      // Only non-null fields are emitted, each under the id and type the reader expects. A null
      // field is simply absent, so it reads back as the builder default; for example, a null
      // uploadAtEndOfTrip comes back as true.
      protocol.writeStructBegin("UploadSdkConfig");
      if (struct.enabledTypes != null) {
        protocol.writeFieldBegin("enabled_types", 1, TType.LIST);
        {
          // The element type is declared as I32, and each DataType is written as its numeric
          // value.
          protocol.writeListBegin(TType.I32, struct.enabledTypes.size());
          for(DataType _item : struct.enabledTypes) {
            protocol.writeI32(_item.value);
          }
          protocol.writeListEnd();
        }
        protocol.writeFieldEnd();
      }
      if (struct.uploadAtEndOfTrip != null) {
        protocol.writeFieldBegin("upload_at_end_of_trip", 2, TType.BOOL);
        MessageUtils.writeBoolField(struct.uploadAtEndOfTrip, protocol);
      }
      if (struct.uploadFrequencyMinutes != null) {
        protocol.writeFieldBegin("upload_frequency_minutes", 3, TType.I32);
        protocol.writeI32(struct.uploadFrequencyMinutes);
        protocol.writeFieldEnd();
      }
      if (struct.summaryOnly != null) {
        protocol.writeFieldBegin("summary_only", 4, TType.BOOL);
        MessageUtils.writeBoolField(struct.summaryOnly, protocol);
      }
      if (struct.fullUploadOnAccident != null) {
        protocol.writeFieldBegin("full_upload_on_accident", 5, TType.BOOL);
        MessageUtils.writeBoolField(struct.fullUploadOnAccident, protocol);
      }
      if (struct.uploadOnlyOnWifi != null) {
        protocol.writeFieldBegin("upload_only_on_wifi", 6, TType.BOOL);
        MessageUtils.writeBoolField(struct.uploadOnlyOnWifi, protocol);
      }
      if (struct.enabledTypesConfig != null) {
        protocol.writeFieldBegin("enabled_types_config", 7, TType.MAP);
        {
          // The map header declares I32 keys and STRUCT values, matching the pairs that field 7
          // reads back.
          protocol.writeMapBegin(TType.I32, TType.STRUCT, struct.enabledTypesConfig.size());
          for (Map.Entry<DataType, DataTypeUploadConfig> _entry : struct.enabledTypesConfig.entrySet()) {
            DataType _key = _entry.getKey();
            DataTypeUploadConfig _val = _entry.getValue();
            protocol.writeI32(_key.value);
            DataTypeUploadConfig.ADAPTER.write(protocol, _val);
          }
          protocol.writeMapEnd();
        }
        protocol.writeFieldEnd();
      }
      if (struct.enabledTypesUploadConfig != null) {
        protocol.writeFieldBegin("enabled_types_upload_config", 8, TType.LIST);
        {
          protocol.writeListBegin(TType.STRUCT, struct.enabledTypesUploadConfig.size());
          for(DataTypeUploadConfig _item : struct.enabledTypesUploadConfig) {
            DataTypeUploadConfig.ADAPTER.write(protocol, _item);
          }
          protocol.writeListEnd();
        }
        protocol.writeFieldEnd();
      }
      if (struct.uploadRawDataOnFeedback != null) {
        protocol.writeFieldBegin("upload_raw_data_on_feedback", 9, TType.BOOL);
        MessageUtils.writeBoolField(struct.uploadRawDataOnFeedback, protocol);
      }
      if (struct.enabledDebugDataTypesUploadConfig != null) {
        protocol.writeFieldBegin("enabled_debug_data_types_upload_config", 10, TType.LIST);
        {
          protocol.writeListBegin(TType.STRUCT, struct.enabledDebugDataTypesUploadConfig.size());
          for(DebugDataTypeUploadConfig _item : struct.enabledDebugDataTypesUploadConfig) {
            DebugDataTypeUploadConfig.ADAPTER.write(protocol, _item);
          }
          protocol.writeListEnd();
        }
        protocol.writeFieldEnd();
      }
      if (struct.eventDataUploadConfig != null) {
        protocol.writeFieldBegin("event_data_upload_config", 11, TType.STRUCT);
        EventDataUploadConfig.ADAPTER.write(protocol, struct.eventDataUploadConfig);
        protocol.writeFieldEnd();
      }
      // The STOP marker is what ends the reader's loop; without it, a reader would go on consuming
      // the bytes that follow as fields.
      protocol.writeFieldStop();
      protocol.writeStructEnd();
    }
  }

  /**
   * Mutable builder that the adapter reads into. Scalar flags start with defaults, while
   * collections and nested structs start null.
   */
  public static final class UploadSdkConfigBuilder implements StructBuilder<UploadSdkConfig> {
    @Nullable
    private List<DataType> enabledTypes;

    /**
     * Defaults to true; the other booleans default to false and the frequency to 60.
     */
    @Nullable
    private Boolean uploadAtEndOfTrip = true;

    @Nullable
    private Integer uploadFrequencyMinutes = 60;

    @Nullable
    private Boolean summaryOnly = false;

    @Nullable
    private Boolean fullUploadOnAccident = false;

    @Nullable
    private Boolean uploadOnlyOnWifi = false;

    @Nullable
    private Map<DataType, DataTypeUploadConfig> enabledTypesConfig;

    @Nullable
    private List<DataTypeUploadConfig> enabledTypesUploadConfig;

    @Nullable
    private Boolean uploadRawDataOnFeedback = false;

    @Nullable
    private List<DebugDataTypeUploadConfig> enabledDebugDataTypesUploadConfig;

    @Nullable
    private EventDataUploadConfig eventDataUploadConfig;

    @Override
    public void reset() {
      this.enabledTypes = null;
      this.uploadAtEndOfTrip = true;
      this.uploadFrequencyMinutes = 60;
      this.summaryOnly = false;
      this.fullUploadOnAccident = false;
      this.uploadOnlyOnWifi = false;
      this.enabledTypesConfig = null;
      this.enabledTypesUploadConfig = null;
      this.uploadRawDataOnFeedback = false;
      this.enabledDebugDataTypesUploadConfig = null;
      this.eventDataUploadConfig = null;
    }

    @Override
    public UploadSdkConfig build() {
      // The builder is left as it is after build; reset returns it to the defaults.
      return new UploadSdkConfig(this);
    }
  }
}
