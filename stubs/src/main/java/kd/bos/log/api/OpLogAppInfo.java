/*
 * Stand-in for the platform's OpLogAppInfo: an operation-log row, which also knows the operation
 * key and a keyword, and takes its name and description as resource texts.
 */
package kd.bos.log.api;

import kd.bos.dataentity.resource.cache.PromptUtils;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {

	private String opKey;
	private String keyWord;

	public void setOpName(String opKey, String opName) {
		this.opKey = opKey;
		setOpName(opName);
	}

	public void setOpName(String opKey, MultiLangEnumBridge opName) {
		setOpName(opKey, opName.loadKDString());
	}

	public void setOpDesc(MultiLangEnumBridge opDesc, String... args) {
		setOpDescription(PromptUtils.format(opDesc.loadKDString(), (Object[]) args));
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
}
