/*
 * Basedata delete check: a record that a stored record of any entity still references through a
 * basedata field (on its head or in an entry at any depth) is refused, the message naming the
 * referencing entity.
 */
package kd.bos.service.operation.validate;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataDeleteValidator extends AbstractValidator {
    private BasedataEntityType entityType;

    public void setEntityType(BasedataEntityType entityType) {
        this.entityType = entityType;
    }

    @Override
    public void validate() {
        // Rows are keyed by primary key; a row is reported once, for the first entity found
        // referencing it.
        Map<Object, ExtendedDataEntity> rows = new HashMap<>(16);
        for (ExtendedDataEntity row : getDataEntities()) {
            rows.put(row.getDataEntity().getPkValue(), row);
        }
        for (String entityName : getEntityNames()) {
            if (rows.isEmpty()) {
                return;
            }
            MainEntityType refType = EntityMetadataCache.getDataEntityType(entityName);
            List<String> refFields = new ArrayList<>(4);
            collectRefFields(refType, "", refFields);
            for (String refField : refFields) {
                QFilter filter = new QFilter(refField, "in", rows.keySet().toArray());
                for (DynamicObject ref : QueryServiceHelper.query(entityName, refField, new QFilter[]{filter})) {
                    ExtendedDataEntity row = rows.remove(ref.get(refField));
                    if (row != null) {
                        addErrorMessage(row, String.format(ResManager.loadKDString("数据已被“%s”引用，不能删除。",
                                "BaseDataDeleteValidator_0", "bos-mservice-operation"), refType.getDisplayName()));
                    }
                }
            }
        }
    }

    /**
     * Query paths of the basedata fields referring to this entity, on the head and in entries at
     * any depth, e.g. "customer" or "entryentity.customer".
     */
    private void collectRefFields(IDataEntityType type, String prefix, List<String> refFields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof BasedataProp
                    && entityType.getName().equals(((BasedataProp) property).getRefEntity())) {
                refFields.add(prefix + property.getName());
            } else if (property instanceof EntryProp) {
                collectRefFields(((EntryProp) property).getItemType(), prefix + property.getName() + ".", refFields);
            }
        }
    }

    /**
     * Every entity that has a metadata file (metadata/<entity>.json) in a class path folder.
     */
    private static Set<String> getEntityNames() {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> dirs = BaseDataDeleteValidator.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if (!"file".equals(dir.getProtocol())) {
                    continue;
                }
                File[] files = new File(dir.toURI()).listFiles((d, name) -> name.endsWith(".json"));
                for (File file : files) {
                    names.add(file.getName().substring(0, file.getName().length() - ".json".length()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }
}
