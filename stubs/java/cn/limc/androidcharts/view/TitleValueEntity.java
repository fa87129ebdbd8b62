// Stand-in of the Android-Charts library (cn.limc.androidcharts): one titled value of a chart.
package cn.limc.androidcharts.view;

public class TitleValueEntity {

	private final String title;
	private final float value;

	public TitleValueEntity(String title, float value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public float getValue() {
		return value;
	}
}
