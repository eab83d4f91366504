/*
 * Stand-in for the platform's ValidationType: one rule type (id, name, class that runs it).
 */
package kd.bos.metadata.entity.validation;

public class ValidationType {
	private String id;
	private String name;
	private String runClass;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRunClass() {
		return runClass;
	}

	public void setRunClass(String runClass) {
		this.runClass = runClass;
	}
}
