package com.ixmedor.condoprosupervisao.Correspondencias.Model;

import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.Model.ImagensModel;

/**
 * One image of a piece of mail (Descricao and the Arquivo URL), as ImagensModel holds it.
 */
public class Imagem extends ImagensModel {
}
