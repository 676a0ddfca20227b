/*
 * Handles a selection from the map screen's option list while the screen is in state 25 or 127,
 * matching the chosen item's text against resource strings. Most commands hit-test the cursor
 * against the map markers with a tolerance of 20 and turn the marker index into a place index, one
 * lower when a saved source point occupies marker 0. The result is stored in the shared
 * AppContext.locationData fields (lastPoint, userPoint, targetPoint, midPoint, placeIndex), after
 * which the handler either navigates to a fixed state or pops the app's state stack down to a
 * known state and sets the next one. The call command instead uses the list's selected marker and
 * dials or offers a number list.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

final class MapCommandListener implements ListListener2 {
	/**
	 * Screen whose map component, info panel and app are reached through static accessors of
	 * LocationMapScreen.
	 */
	private final LocationMapScreen smS;

	MapCommandListener(LocationMapScreen screen) {
		this.smS = screen;
	}

	public final void onSelect(Component widget) {
		int state = 0;
		String[] numbers = null;
		int placeIndex = 0;
		// Captured once; a non-null source point means marker 0 is the saved location, which
		// shifts every place index by one.
		Location2 saved = AppContext.locationData.sourcePoint;

		// Any other screen state ignores the selection.
		switch (LocationMapScreen.getState2(smS)) {
		case 25:
		case 127:
			// Only the first map component is kept; later selections leave an existing mapView
			// alone.
			if (AppContext.locationData.mapView == null) {
				AppContext.locationData.mapView = LocationMapScreen.getMapComponent(smS);
			}

			// The selected marker (whose balloon the call command came from) is taken before any
			// branch runs; the commands that hit-test the cursor take the hit marker's place.
			int selectedIndex = LocationMapScreen.getMapComponent(smS).getMarkers().getSelectedIndex();

			if (widget instanceof OptionList) {

				// The widget becomes the screen's info panel before its selected item text is
				// read.
				LocationMapScreen.setInfoPanel(smS, (OptionList) widget);
				String command = "";
				command = LocationMapScreen.getInfoPanel(smS).getItem(
						LocationMapScreen.getInfoPanel(smS).getSelectedIndex());

				if (command.equals(AppResources.getString(26))) {

					// The marker returned by getCursorGeo has its coordinates overwritten with
					// projected values for hit-testing, so the copy keeps the geographic values
					// used when nothing is hit.
					MapMarker cursor = LocationMapScreen.getMapComponent(smS)
							.getCursorGeo();
					MapMarker cursorCopy = new MapMarker();
					cursorCopy.setLat(cursor.getLat());
					cursorCopy.setLon(cursor.getLon());

					double lat = GeoMath.latToY(cursor.getLat());
					double lon = GeoMath.lonToX(cursor.getLon());
					cursor.setLat(lat);
					cursor.setLon(lon);

					// Returns the index of the marker within 20 of the cursor, or -1 when none is.
					int hitIndex = LocationMapScreen.getMapComponent(smS)
							.hitTestMarkers(
									cursor,
									LocationMapScreen.getMapComponent(smS).getMarkers()
											.getItems(), 20);
					// No marker hit: lastPoint and userPoint get separate new points built from
					// the cursor's decimal strings, for example latitude 12.5 becomes "12.5".
					if (hitIndex == -1) {

						lat = cursorCopy.getLat();
						lon = cursorCopy.getLon();
						String latText = Double.toString(lat);
						String lonText = Double.toString(lon);

						AppContext.locationData.lastPoint = new Location2();
						AppContext.locationData.lastPoint.setLat(latText.trim());
						AppContext.locationData.lastPoint.setLongi(lonText.trim());

						AppContext.locationData.userPoint = new Location2();
						AppContext.locationData.userPoint.setLat(latText.trim());
						AppContext.locationData.userPoint.setLongi(lonText.trim());

					} else if (hitIndex == 0 && saved != null) {// marker 0 is the saved location
						// Both fields refer to the same saved object, not copies.
						AppContext.locationData.userPoint = saved;

						AppContext.locationData.lastPoint = saved;
					} else {
						// When a saved location exists it occupies marker 0, so the query index is
						// one less than the marker index; marker 2 with a saved location is
						// query 1.
						if (saved != null) {// saved location takes the first marker
							placeIndex = (hitIndex - 1);
						} else {
							placeIndex = hitIndex;
						}

						// The query's location object itself becomes the target and is renamed
						// with the place name, so the stored query's location is changed too.
						AppContext.locationData.lastPoint = AppContext.locationData
								.getPlace(placeIndex).getLocation();
						AppContext.locationData.lastPoint.setName(
								AppContext.locationData.getPlace(placeIndex)
										.getName());

						AppContext.locationData.placeIndex = placeIndex;
						AppContext.locationData.userPoint = AppContext.locationData
								.getPlace(placeIndex).getLocation();
					}

					// Both branches pop the state stack down to a marker state, leaving it in
					// currentStateId before going on to 225; the first visit also sets viaPointSet
					// so later visits pop to 225 instead of 102.
					if (AppContext.locationData.viaPointSet == true) {

						state = LocationMapScreen.getApp(smS).popStateId();
						LocationMapScreen.getApp(smS).popStateObject();
						// This loop ends only when 225 is popped; a state stack without it never
						// exits, as an empty stack keeps returning -1.
						while (state != 225) {
							LocationMapScreen.getApp(smS).popStateObject();
							state = LocationMapScreen.getApp(smS).popStateId();
						}

						LocationMapScreen.getApp(smS).currentStateId = state;

					} else {
						AppContext.locationData.viaPointSet = true;
						state = LocationMapScreen.getApp(smS).popStateId();
						LocationMapScreen.getApp(smS).popStateObject();
						while (state != 102) {
							LocationMapScreen.getApp(smS).popStateObject();
							state = LocationMapScreen.getApp(smS).popStateId();
						}
						LocationMapScreen.getApp(smS).currentStateId = state;

					}
					// After the stack is trimmed, state 225 is queued and the screen is touched.
					LocationMapScreen.getApp(smS).setNextState(225);
					LocationMapScreen.touch(smS);

				} else if (command.equals(AppResources.getString(44))) {
					// Moves to state 111 directly, without hit-testing or changing any location
					// data.
					LocationMapScreen.getApp(smS).navigateTo(111);

				} else if (command.equals(AppResources.getString(125))
						|| command.equals(AppResources.getString(154))) {

					// Same hit-test as above, but only lastPoint is set; the next state depends on
					// the hit and on which of the two commands was chosen: no hit gives 83 or 85,
					// the saved marker 82 or 35, a place 82 or 186.
					MapMarker cursor = LocationMapScreen.getMapComponent(smS)
							.getCursorGeo();
					MapMarker cursorCopy = new MapMarker();
					cursorCopy.setLat(cursor.getLat());
					cursorCopy.setLon(cursor.getLon());

					// make conversion
					double lat = GeoMath.latToY(cursor.getLat());
					double lon = GeoMath.lonToX(cursor.getLon());

					cursor.setLat(lat);
					cursor.setLon(lon);

					int hitIndex = LocationMapScreen.getMapComponent(smS)
							.hitTestMarkers(
									cursor,
									LocationMapScreen.getMapComponent(smS).getMarkers()
											.getItems(), 20);

					if (hitIndex == -1) {

						lat = cursorCopy.getLat();
						lon = cursorCopy.getLon();
						String latText = Double.toString(lat);
						String lonText = Double.toString(lon);
						AppContext.locationData.lastPoint = new Location2();
						AppContext.locationData.lastPoint.setLat(latText.trim());
						AppContext.locationData.lastPoint.setLongi(lonText.trim());

						if (command.equals(AppResources.getString(154))) {
							LocationMapScreen.getApp(smS).navigateTo(83);
						} else {
							LocationMapScreen.getApp(smS).navigateTo(85);
						}

					} else if (hitIndex == 0 && saved != null) {

						AppContext.locationData.lastPoint = saved;

						if (command.equals(AppResources.getString(154))) {
							LocationMapScreen.getApp(smS).navigateTo(82);
						} else {
							LocationMapScreen.getApp(smS).navigateTo(35);
						}
					} else {

						if (saved != null) {
							placeIndex = (hitIndex - 1);
						} else {
							placeIndex = hitIndex;
						}

						AppContext.locationData.lastPoint = AppContext.locationData
								.getPlace(placeIndex).getLocation();

						AppContext.locationData.lastPoint.setName(AppContext.locationData
								.getPlace(placeIndex).getName());
						AppContext.locationData.placeIndex = placeIndex;

						if (command.equals(AppResources.getString(154))) {
							LocationMapScreen.getApp(smS).navigateTo(82);
						} else {
							LocationMapScreen.getApp(smS).navigateTo(186);
						}
					}
					LocationMapScreen.touch(smS);
				} else if (command.equals(AppResources.getString(77))) {


					// The call command uses the marker selected before the branch, not the cursor;
					// with a saved location, selected marker 3 is query 2.
					if (saved != null) {// saved location takes the first marker
						placeIndex = (selectedIndex - 1);
					} else {
						placeIndex = selectedIndex;
					}

					LocationQuery query = AppContext.locationData.getPlace(placeIndex);
					String phone = query.getPhone();

					// A comma-separated phone field yields several numbers; more than one sends
					// the user to state 150 with placeIndex stored for that screen.
					numbers = TextWrapper2.split(phone, ',');

					int numberCount = numbers.length;
					if (numberCount > 1) {
						AppContext.locationData.placeIndex = placeIndex;
						LocationMapScreen.touch(smS);
						LocationMapScreen.getApp(smS).navigateTo(150);

					} else {
						try {
							// A single number is trimmed and passed as a "tel:" URL to the
							// platform, which handles the call outside this screen.
							StringBuffer buf = new StringBuffer();
							buf.append("tel:");
							buf.append(numbers[0].trim());
							String telUrl = buf.toString();

							AppContext.getInstance().getMidlet()
									.platformRequest(telUrl);

						} catch (ConnectionNotFoundException e) {
							// A missing tel handler is only printed; the screen stays as it was.
							e.printStackTrace();
						}
					}
				} else if (command.equals(AppResources.getString(104))) {

					// In view state 25 the target is first set to the source point, and a hit
					// below may replace it.
					if (LocationMapScreen.getViewState(smS) == 25) {
						AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
					}

					MapMarker cursor = LocationMapScreen.getMapComponent(smS)
							.getCursorGeo();
					MapMarker cursorCopy = new MapMarker();
					cursorCopy.setLat(cursor.getLat());
					cursorCopy.setLon(cursor.getLon());

					// make conversion
					double lat = GeoMath.latToY(cursor.getLat());
					double lon = GeoMath.lonToX(cursor.getLon());

					// Here the projected values go into the copy, so the cursor keeps its
					// geographic coordinates for the no-hit branch below.
					cursorCopy.setLat(lat);
					cursorCopy.setLon(lon);

					int hitIndex = LocationMapScreen.getMapComponent(smS)
							.hitTestMarkers(
									cursorCopy,
									LocationMapScreen.getMapComponent(smS).getMarkers()
											.getItems(), 20);

					// The screen's map is cleared before any target is chosen, on every outcome.
					LocationMapScreen.clearMapComponent(smS, null);
					if (hitIndex == -1) {
						// lastPoint is built from the cursor's geographic coordinates, with a null
						// name.
						AppContext.locationData.lastPoint = new Location2(Double
								.toString(cursor.getLat()), Double
								.toString(cursor.getLon()), null);
						// When location data is loaded the chosen point becomes the target;
						// otherwise it becomes the midpoint.
						if (AppContext.locationData.loaded) {
							AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
						} else {
							AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
						}
						if (LocationMapScreen.getScreenState(smS) == 127) {
							// When state 127 was opened from state 204, popToState returns straight
							// to state 2.
							if (LocationMapScreen.getOpenerStateId(smS) == 204) {

								AppContext.locationData.places = null;
								LocationMapScreen.getApp(smS).popToState(2);
								return;
							}
							state = LocationMapScreen.getApp(smS).popStateId();
							LocationMapScreen.getApp(smS).popStateObject();
							// In state 127 the stack is popped to 46; otherwise to 102 below.
							while (state != 46) {
								LocationMapScreen.getApp(smS).popStateObject();
								state = LocationMapScreen.getApp(smS).popStateId();
							}
							LocationMapScreen.getApp(smS).currentStateId = state;

							AppContext.locationData.places = null;
							LocationMapScreen.getApp(smS).setNextState(2);

							return;
						}
						// Outside state 127 the stack is popped down to 102, places are cleared
						// and state 2 is queued.
						state = LocationMapScreen.getApp(smS).popStateId();
						LocationMapScreen.getApp(smS).popStateObject();

						while (state != 102) {
							LocationMapScreen.getApp(smS).popStateObject();
							state = LocationMapScreen.getApp(smS).popStateId();
						}
						LocationMapScreen.getApp(smS).currentStateId = state;

						AppContext.locationData.places = null;
						LocationMapScreen.getApp(smS).setNextState(2);
					} else if (hitIndex == 0 && saved != null) {// marker 0 is the saved location
						AppContext.locationData.lastPoint = AppContext.locationData.sourcePoint;
						if (AppContext.locationData.loaded) {
							AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
						} else {
							AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
						}
						if (LocationMapScreen.getLayoutState(smS) == 127) {
							if (LocationMapScreen.getOpenerStateId(smS) == 204) {

								AppContext.locationData.places = null;
								LocationMapScreen.getApp(smS).popToState(2);
								return;
							}
							state = LocationMapScreen.getApp(smS).popStateId();
							LocationMapScreen.getApp(smS).popStateObject();
							while (state != 46) {
								LocationMapScreen.getApp(smS).popStateObject();
								state = LocationMapScreen.getApp(smS).popStateId();
							}

							LocationMapScreen.getApp(smS).currentStateId = state;

							AppContext.locationData.places = null;
							LocationMapScreen.getApp(smS).setNextState(2);
							return;
						}
						state = LocationMapScreen.getApp(smS).popStateId();
						LocationMapScreen.getApp(smS).popStateObject();
						while (state != 102) {
							LocationMapScreen.getApp(smS).popStateObject();
							state = LocationMapScreen.getApp(smS).popStateId();
						}
						LocationMapScreen.getApp(smS).currentStateId = state;

						AppContext.locationData.places = null;
						LocationMapScreen.getApp(smS).setNextState(2);

					} else {
						// Same offset as elsewhere: with a saved location, marker 1 is query 0.
						if (saved != null) {
							placeIndex = hitIndex - 1;
						} else {
							placeIndex = hitIndex;
						}

						// The query's own location object becomes lastPoint and is renamed with
						// the place name.
						AppContext.locationData.lastPoint = AppContext.locationData
								.getPlace(placeIndex).getLocation();
						AppContext.locationData.lastPoint.setName(AppContext.locationData
								.getPlace(placeIndex).getName());

						if (AppContext.locationData.loaded) {
							AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
						} else {
							AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
						}

						if (LocationMapScreen.getPageState(smS) == 127) {
							if (LocationMapScreen.getOpenerStateId(smS) == 204) {

								AppContext.locationData.places = null;
								LocationMapScreen.getApp(smS).popToState(2);
								return;
							}
							state = LocationMapScreen.getApp(smS).popStateId();
							LocationMapScreen.getApp(smS).popStateObject();
							while (state != 46) {
								LocationMapScreen.getApp(smS).popStateObject();
								state = LocationMapScreen.getApp(smS).popStateId();
							}

							LocationMapScreen.getApp(smS).currentStateId = state;

							AppContext.locationData.places = null;
							LocationMapScreen.getApp(smS).setNextState(2);
							return;
						}
						state = LocationMapScreen.getApp(smS).popStateId();
						LocationMapScreen.getApp(smS).popStateObject();
						while (state != 102) {
							LocationMapScreen.getApp(smS).popStateObject();
							state = LocationMapScreen.getApp(smS).popStateId();
						}

						LocationMapScreen.getApp(smS).currentStateId = state;

						AppContext.locationData.places = null;
						LocationMapScreen.getApp(smS).setNextState(2);
					}
				}
			}
		}
	}

}
