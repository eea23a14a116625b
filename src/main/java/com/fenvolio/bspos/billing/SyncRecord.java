/*
 * Holds one record with an entry id, version, name, count and enabled flag, all changeable through
 * setters, plus a code and a type that are fixed when the record is built. Nothing here validates
 * or copies its values.
 */
package com.fenvolio.bspos.billing;

public class SyncRecord {

	private long entryId;
	private long version;
	private String name;
	private int count;
	private boolean enabled;
	/**
	 * The code and the type have no setters, so a record keeps the values it was constructed with
	 * for these two fields.
	 */
	private final String code;
	private final RecordType type;
	
	public SyncRecord(long entryId, long version, String name, int count, boolean enabled, String code, RecordType type) {
		super();
		this.entryId = entryId;
		this.version = version;
		this.name = name;
		this.count = count;
		this.enabled = enabled;
		this.code = code;
		this.type = type;
	}
	
	public long getEntryId() {
		return entryId;
	}
	
	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}
	
	public long getVersion() {
		return version;
	}
	
	public void setVersion(long version) {
		this.version = version;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public boolean getEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public RecordType getType() {
		return type;
	}

	public String getCode() {
		return code;
	}
}
