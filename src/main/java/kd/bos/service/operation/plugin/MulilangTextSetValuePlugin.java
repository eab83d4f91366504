/*
 * Submit with option mulilangtext.emptyfill.enable: the empty languages of each multi-language
 * text of the record take the value of the current language.
 */
package kd.bos.service.operation.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.lang.Lang;

/**
 * Two events work together: the field list is widened before loading, and the text is filled when
 * the transaction begins.
 */
public class MulilangTextSetValuePlugin extends AbstractOperationServicePlugIn {

	/**
	 * Every multi-language field is added to the loaded fields, so its values are present when
	 * beginOperationTransaction reads them.
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		for (IDataEntityProperty prop : billEntityType.getProperties()) {
			if (prop instanceof MuliLangTextProp) {
				e.getFieldKeys().add(prop.getName());
			}
		}
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		// The language of the current request is read once and used for all records.
		String currentLang = Lang.get().name();
		for (DynamicObject dataEntity : e.getDataEntities()) {
			for (IDataEntityProperty prop : dataEntity.getDataEntityType().getProperties()) {
				if (!(prop instanceof MuliLangTextProp)) {
					continue;
				}
				LocaleString value = (LocaleString) prop.getValue(dataEntity);
				// 当前语言无值时，无可填充的值
				if (value == null || StringUtils.isBlank(value.get(currentLang))) {
					continue;
				}
				LocaleString filled = new LocaleString(value);
				// Only blank languages are filled. For example, if the current language holds
				// "Desk" and another language is blank, that language becomes "Desk", while
				// languages that already have text keep it.
				for (Lang lang : Lang.values()) {
					if (StringUtils.isBlank(filled.get(lang.name()))) {
						filled.put(lang.name(), value.get(currentLang));
					}
				}
				// The filled value is written back through the property, replacing the field's
				// value on the record.
				prop.setValue(dataEntity, filled);
			}
		}
	}
}
