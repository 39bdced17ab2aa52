/*
 * Serializable description of a bookable area together with its booking settings, its term text
 * and an image reference. Besides plain getters and setters, getDescricao trims the stored text,
 * and getImagemBitmap reads a JPEG from the public Pictures directory under iZelador/Patrimonios.
 * That JPEG is named after the URL-encoded trimmed description.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReservaPatrimonio implements Serializable
{

	public static String TAG = "PATRIMONIO";
	private static String[] PROIBIDOS = new String[]{"/"};

	private boolean OcultaCondomino;
	private boolean TaxaOp;
	private boolean ImpressaoTerm;
	private int Controle;
	private String Descricao;
	private String Termo;
	private String Imagem;
	private int MaxDia;
	private int CancelamentoDia;
	private int ReservasAtivas;
	private float Taxa;

	/**
	 * Taxa is kept as a float, but both this constructor and setTaxa take an int, so only whole
	 * values are set through them.
	 */
	public ReservaPatrimonio(final boolean ocultaCondomino, final boolean taxaOp, final boolean impressaoTerm, final int controle, final String descricao, final String termo, final String imagem, final int maxDia, final int cancelamentoDia, final int reservasAtivas, final int taxa)
	{
		OcultaCondomino = ocultaCondomino;
		TaxaOp = taxaOp;
		ImpressaoTerm = impressaoTerm;
		Controle = controle;
		Descricao = descricao;
		Termo = termo;
		Imagem = imagem;
		MaxDia = maxDia;
		CancelamentoDia = cancelamentoDia;
		ReservasAtivas = reservasAtivas;
		Taxa = taxa;
	}

	/**
	 * Leaves every field at its default (strings null), and getDescricao then throws on trim.
	 */
	public ReservaPatrimonio()
	{
	}

	public boolean isOcultaCondomino()
	{
		return OcultaCondomino;
	}

	public void setOcultaCondomino(final boolean ocultaCondomino)
	{
		OcultaCondomino = ocultaCondomino;
	}

	public boolean isTaxaOp()
	{
		return TaxaOp;
	}

	public void setTaxaOp(final boolean taxaOp)
	{
		TaxaOp = taxaOp;
	}

	public boolean isImpressaoTerm()
	{
		return ImpressaoTerm;
	}

	public void setImpressaoTerm(final boolean impressaoTerm)
	{
		ImpressaoTerm = impressaoTerm;
	}

	public int getControle()
	{
		return Controle;
	}

	public void setControle(final int controle)
	{
		Controle = controle;
	}

	/**
	 * Trimmed on read, which also trims the image file name built from it.
	 */
	public String getDescricao()
	{
		return Descricao.trim();
	}

	public void setDescricao(final String descricao)
	{
		Descricao = descricao;
	}

	public String getTermo()
	{
		return Termo;
	}

	public void setTermo(final String termo)
	{
		Termo = termo;
	}

	public String getImagem()
	{
		return Imagem;
	}

	public Bitmap getImagemBitmap()
	{
		try
		{
			File imgPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "iZelador/Patrimonios");
			// e.g. "Salão de Festas" gives ".../Sal%C3%A3o+de+Festas.jpeg"; a missing or
			// undecodable file makes decodeFile return null, and exceptions such as a null
			// description are logged and also give null.
			return BitmapFactory.decodeFile(String.format("%s/%s.jpeg", imgPath.getPath(), ESCAPE(getDescricao())));
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void setImagem(final String imagem)
	{
		Imagem = imagem;
	}

	/**
	 * URL-encodes the name so that '/' becomes %2F and cannot create subfolders; the raw name is
	 * returned if UTF-8 is reported unsupported.
	 */
	public static String ESCAPE(String nome)
	{
		try
		{
			return URLEncoder.encode(nome, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return nome;
		}
	}

	public int getMaxDia()
	{
		return MaxDia;
	}

	public void setMaxDia(final int maxDia)
	{
		MaxDia = maxDia;
	}

	public int getCancelamentoDia()
	{
		return CancelamentoDia;
	}

	public void setCancelamentoDia(final int cancelamentoDia)
	{
		CancelamentoDia = cancelamentoDia;
	}

	public int getReservasAtivas()
	{
		return ReservasAtivas;
	}

	public void setReservasAtivas(final int reservasAtivas)
	{
		ReservasAtivas = reservasAtivas;
	}

	public float getTaxa()
	{
		return Taxa;
	}

	public void setTaxa(final int taxa)
	{
		Taxa = taxa;
	}
}
