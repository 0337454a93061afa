package com.pelvano.libs.business.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课件: one document of a lesson. images are the page image urls (MIS servlets); childDocs are the
 * ids of its pages on the student API (lesson/viewStuLessonDoc?docId=...).
 */
public class LessonDoc implements Serializable {
	private static final long serialVersionUID = 1L;

	public int docId;
	public int lessonId;
	public int docType;
	public String docName;
	public String[] images;
	public List<String> childDocs;

	public int getDocId() {
		return docId;
	}

	public void setDocId(int docId) {
		this.docId = docId;
	}

	public int getLessonId() {
		return lessonId;
	}

	public int getDocType() {
		return docType;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	/**
	 * Never null: a doc without pages gives an empty list.
	 */
	public List<String> getChildDocs() {
		if (childDocs == null) {
			childDocs = new ArrayList<String>();
		}
		return childDocs;
	}

	public void setChildDocs(List<String> childDocs) {
		this.childDocs = childDocs;
	}

	@Override
	public String toString() {
		return docName;
	}
}
