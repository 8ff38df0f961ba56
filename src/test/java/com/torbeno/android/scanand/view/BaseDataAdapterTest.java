package com.torbeno.android.scanand.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.torbeno.android.scanand.ScanMainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;

/** The kept column order and widths, and the quantity text. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataAdapterTest {

	static class Adapter extends BaseDataAdapter<String> {
		Adapter(ScanMainMenuActivity context) {
			super(context, (com.torbeno.android.scanand.ScanDBAdapter) null);
			init(4);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public void gatherData(String... args) {
		}
	}

	@Test
	public void orderAndWidthsAreKeptPerAdapterClass() {
		ScanMainMenuActivity activity = Robolectric.buildActivity(ScanMainMenuActivity.class, new Intent()).get();
		Adapter adapter = new Adapter(activity);
		assertEquals("[0, 1, 2, 3]", adapter.getSequences().toString());
		assertEquals("{0=0, 1=0, 2=0, 3=0}", adapter.getColumns().toString());
		adapter.setColumnWidth(2, 130);
		adapter.moveColumn(3, 1);
		assertEquals("[0, 3, 1, 2]", adapter.getSequences().toString());
		adapter.moveColumn(0, 2);
		assertEquals("[3, 1, 2, 0]", adapter.getSequences().toString());
		Adapter next = new Adapter(activity);
		assertEquals("[3, 1, 2, 0]", next.getSequences().toString());
		assertEquals("{0=0, 1=0, 2=130, 3=0}", next.getColumns().toString());
	}

	@Test
	public void quantityText() {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		assertEquals("2.0箱/3.5個", BaseDataAdapter.getQtyText(nf, 2, "箱", 3.5, "個", 1, null));
		assertEquals("1.0箱/0.0盒/4.0個", BaseDataAdapter.getQtyText(nf, 1, "箱", 0, "盒", 4, "個"));
	}
}
