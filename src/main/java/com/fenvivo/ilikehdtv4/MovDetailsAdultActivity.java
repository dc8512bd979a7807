package com.fenvivo.ilikehdtv4;

// The details screen of the adult catalogue.
public class MovDetailsAdultActivity extends MovDetailsActivity {

	@Override
	protected String catalogue() {
		return "xxx";
	}
}
