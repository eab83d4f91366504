/*
 * Finds where the fields an expression uses live: fields the entity does not have, the entries and
 * sub-entries that hold the others, and whether the fields come from more than one entry.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;

/**
 * 检查表达式使用的字段：实体上不存在的字段，字段所属的分录、子分录，以及是否跨多个分录
 */
public class FieldChecker {
	private MainEntityType mainType;
	private List<String> notExistsFields = new ArrayList<>();
	/**
	 * Entries whose fields are used, and the parent entries of the sub-entries used.
	 */
	private Set<EntryType> entrys = new LinkedHashSet<>();
	private Set<SubEntryType> subEntrys = new LinkedHashSet<>();
	/**
	 * Entries and sub-entries whose own fields are used.
	 */
	private Set<EntryType> usedEntrys = new LinkedHashSet<>();

	public FieldChecker(MainEntityType mainType) {
		this.mainType = mainType;
	}

	/**
	 * A variable names a field by its key, a reference field's property after a dot (org.number);
	 * the field is looked for on the head, then in the entries and their sub-entries.
	 */
	public void check(Collection<String> vars) {
		for (String var : vars) {
			EntityType owner = findOwner(mainType, var.split("\\.")[0]);
			if (owner == null) {
				notExistsFields.add(var);
			} else if (owner instanceof SubEntryType) {
				subEntrys.add((SubEntryType) owner);
				entrys.add((EntryType) owner.getParent());
				usedEntrys.add((EntryType) owner);
			} else if (owner instanceof EntryType) {
				entrys.add((EntryType) owner);
				usedEntrys.add((EntryType) owner);
			}
		}
	}

	private EntityType findOwner(EntityType type, String field) {
		if (type.getProperties().containsKey(field)) {
			return type;
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ICollectionProperty && ((ICollectionProperty) prop).getItemType() instanceof EntryType) {
				EntityType owner = findOwner((EntityType) ((ICollectionProperty) prop).getItemType(), field);
				if (owner != null) {
					return owner;
				}
			}
		}
		return null;
	}

	public boolean isNotExistsFields() {
		return !notExistsFields.isEmpty();
	}

	public List<String> getNotExistsFields() {
		return notExistsFields;
	}

	/**
	 * The fields come from more than one entry when two of the entries used are not the one
	 * inside the other (an entry and its own sub-entry may be used together).
	 */
	public boolean isOverEntry() {
		for (EntryType a : usedEntrys) {
			for (EntryType b : usedEntrys) {
				if (!isSelfOrParent(a, b) && !isSelfOrParent(b, a)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isSelfOrParent(EntityType parent, EntityType type) {
		for (Object t = type; t != null; t = ((EntityType) t).getParent()) {
			if (t == parent) {
				return true;
			}
		}
		return false;
	}

	public String getOverEntryNames(String separator) {
		List<String> names = new ArrayList<>();
		for (EntryType entry : usedEntrys) {
			names.add(entry.getName());
		}
		return String.join(separator, names);
	}

	public Set<SubEntryType> getSubEntrys() {
		return subEntrys;
	}

	public Set<EntryType> getEntrys() {
		return entrys;
	}
}
