package com.altaro.boss.model;

import java.io.Serializable;

/**
 * A marker of the shop map: a cluster of number shops around a point, or a single shop, with the
 * zoom it was made for. The server's clusters come as avgLat/avgLng/total.
 */
public class ShopCluster implements Serializable {

	private double latitude;
	private double longitude;
	private int number;
	private int zoom;
	private CompanyInfo shop;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public CompanyInfo getShop() {
		return shop;
	}

	public void setShop(CompanyInfo shop) {
		this.shop = shop;
	}

	/**
	 * The server sends a cluster's shop count as text.
	 */
	public void setTotal(String total) {
		try {
			this.number = total == null ? 0 : Integer.parseInt(total.trim());
		} catch (NumberFormatException e) {
			this.number = 0;
		}
	}

	/**
	 * Two clusters are the same marker when they stand at the same place with the same count,
	 * were made at the same zoom, and show the same shop (by its
	 * id) or both no shop. The shop map keeps a marker whose cluster is still in the new list.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ShopCluster)) {
			return false;
		}
		ShopCluster other = (ShopCluster) o;
		return Double.compare(latitude, other.latitude) == 0
				&& Double.compare(longitude, other.longitude) == 0
				&& number == other.number && zoom == other.zoom
				&& (shop == null ? other.shop == null
						: other.shop != null && shop.getId() == other.shop.getId());
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32)) * 31 + number;
	}
}
