package crypto2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores entries in groups.
 */
public class EntryGroups {
	public List<List<QualifiedName>> groups = new ArrayList<List<QualifiedName>>();
	public List<QualifiedName> currentGroup;
	public int pendingCount = 0;

	public void addEntry(QualifiedName e) {
		if (this.currentGroup == null) {
			if (this.pendingCount > 0) {
				for (int i = 0; i < this.pendingCount - 1; i++) {
					this.groups.add(null);
				}
				this.pendingCount = 0;
			}
			this.groups.add(this.currentGroup = new ArrayList<QualifiedName>());
		}
		this.currentGroup.add(e);
	}

	//moves to next group.
	public void nextGroup() {
		this.currentGroup = null;
		this.pendingCount++;
	}

	// finds an entry with the given prefix, searching groups from the last one. null matches the empty prefix.
	public QualifiedName findEntry(String prefix) {
		if (prefix == null) {
			prefix = "";
		}
		for (int i = this.groups.size() - 1; i >= 0; i--) {
			List<QualifiedName> g = this.groups.get(i);
			if (g == null) {
				continue;
			}
			for (int j = 0; j < g.size(); j++) {
				QualifiedName e = g.get(j);
				if (prefix.equals(e.prefix)) {
					return e;
				}
			}
		}
		return null;
	}
};
