/*
 * Works out a card brand from a card number's leading digits, then checks the number's length
 * against that brand. getBandeira(String) calls identificarCartao to pick an enum constant, then
 * the constant's ehValido, and only then returns the constant's display name. The enum's int code
 * drives both switches, so adding a brand needs a case in each switch and a prefix test.
 */
package br.com.pelrenia.taxi.drivermachine.util;

public class CreditCardUtil {

	public static enum CartaoCreditoEnum {

		VISA(4), MASTERCARD(5), HIPERCARD(1), AMEX(3), DINERSCLUB(2), JCB(6), DISCOVER(
				7);

		private int cartao;

		private CartaoCreditoEnum(int cartao) {
			this.cartao = cartao;
		}

		/**
		 * Only the length is checked, keyed by the int code: 1 accepts any length, 4 accepts 13 or
		 * 16, 3 accepts 15, 2 accepts 16, and 5, 6 and 7 accept only 13.
		 */
		public boolean ehValido(String numeroCartao) {
			boolean ehValido = false;
			switch (this.cartao) {
			case 4:
				if (numeroCartao.length() == 13 || numeroCartao.length() == 16)
					ehValido = true;
				break;
			case 5:
				if (numeroCartao.length() == 13)
					ehValido = true;
				break;
			case 1:
				ehValido = true;
				break;
			case 2:
				if (numeroCartao.length() == 16)
					ehValido = true;
				break;
			case 3:
				if (numeroCartao.length() == 15)
					ehValido = true;
				break;
			case 6:
				if (numeroCartao.length() == 13)
					ehValido = true;
				break;
			case 7:
				if (numeroCartao.length() == 13)
					ehValido = true;
				break;
			default:
				ehValido = false;
			}
			return ehValido;
		}

		public String getBandeira() {
			String bandeira = "";
			switch (this.cartao) {
			case 4:
				bandeira = "Visa";
				break;
			case 5:
				bandeira = "MasterCard";
				break;
			case 1:
				bandeira = "Hipercard";
				break;
			case 2:
				bandeira = "Diners Club";
				break;
			case 3:
				bandeira = "Amex";
				break;
			case 6:
				bandeira = "JCB";
				break;
			case 7:
				bandeira = "Discover";
				break;
			default:
				bandeira = "";
			}
			return bandeira;
		}
	}

	/**
	 * Returns "" when no brand matches or the length fails. For example, a 16-digit number
	 * starting 51 maps to MASTERCARD but fails its 13-length rule, so the result is "".
	 */
	public static String getBandeira(String numeroCartao) {
		String bandeira = "";
		CartaoCreditoEnum cartao = identificarCartao(numeroCartao);
		if (cartao != null)
			if (cartao.ehValido(numeroCartao))
				bandeira = cartao.getBandeira();
		return bandeira;
	}

	// CHECAR CARTOES
	public static CartaoCreditoEnum identificarCartao(String numeroCartao) {
		CartaoCreditoEnum cartao = null;
		// Rejecting numbers shorter than 13 characters keeps the two- and four-character
		// substrings below in range.
		if (Util.ehVazio(numeroCartao))
			return null;

		if (numeroCartao.length() < 13)
			return null;

		if (!Util.ehNumeroValido(numeroCartao))
			return null;

		// The checks run in order and the first match wins. For example, 6011... misses 51-55,
		// 36/38, 34/37, 35 and 65, and becomes DISCOVER before the leading-6 catch-all can give
		// HIPERCARD.
		if ("4".equals(numeroCartao.substring(0, 1))) {
			cartao = CartaoCreditoEnum.VISA;
			return cartao;
		}

		int bin2 = Integer.parseInt(numeroCartao.substring(0, 2));
		if ((bin2 >= 51) && (bin2 <= 55)) {
			cartao = CartaoCreditoEnum.MASTERCARD;
			return cartao;
		}

		if ((bin2 == 36) || (bin2 == 38)) {
			cartao = CartaoCreditoEnum.DINERSCLUB;
			return cartao;
		}

		if ((bin2 == 34) || (bin2 == 37)) {
			cartao = CartaoCreditoEnum.AMEX;
			return cartao;
		}

		if (bin2 == 35) {
			cartao = CartaoCreditoEnum.JCB;
			return cartao;
		}

		if ((bin2 == 65) || ("6011".equals(numeroCartao.substring(0, 4)))) {
			cartao = CartaoCreditoEnum.DISCOVER;
			return cartao;
		}

		if (("6".equals(numeroCartao.substring(0, 1)) || "1".equals(numeroCartao.substring(0, 1)))) {
			cartao = CartaoCreditoEnum.HIPERCARD;
			return cartao;
		}
		return cartao;
	}
}
