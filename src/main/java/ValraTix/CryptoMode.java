package ValraTix;

public enum CryptoMode
{
	// table Column 에 Enc, Dec list 가 들어왔는지 확인하기 위한 mode state
	ENCRYPT, DECRYPT, NONE,
	// table column 에서 Enc, Dec list 가 함수의 파라메터로 들어갔는지
	// 확인하기 위한 mode state
	ENCFUNC;
}
